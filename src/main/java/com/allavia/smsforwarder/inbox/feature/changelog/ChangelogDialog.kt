/*
 * Builds one cancelable AlertDialog at construction, showing the app's version name and a list
 * backed by ChangelogAdapter. show loads a changelog into that adapter and displays the same
 * dialog each time. The "more" button closes the dialog and emits on moreClicks, while the dismiss
 * button only closes it. moreClicks is a PublishSubject, so only subscribers present at the click
 * receive the event.
 */
package com.allavia.smsforwarder.inbox.feature.changelog

import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog

import com.allavia.smsforwarder.R
import com.allavia.smsforwarder.inbox.feature.main.MainActivity
import com.allavia.smsforwarder.manager.ChangelogManager

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.changelog_dialog.view.*

class ChangelogDialog(activity: MainActivity) {

    private val adapter: ChangelogAdapter = ChangelogAdapter(activity)
    private val dialog: AlertDialog
    val moreClicks: Subject<Unit> = PublishSubject.create()

    init {
        // The view is inflated with a null parent because the dialog supplies the container
        // through setView.
        val view = LayoutInflater.from(activity).inflate(R.layout.changelog_dialog, null)

        dialog = AlertDialog.Builder(activity)
                .setCancelable(true)
                .setView(view)
                .create()

        // Fills the changelog_version format string with the installed package's versionName.
        view.version.text = activity.getString(R.string.changelog_version,
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName)

        view.changelog.adapter = adapter
        view.more.setOnClickListener {
            // Dismissing before onNext closes the dialog before subscribers react to the click.
            dialog.dismiss()
            moreClicks.onNext(Unit)
        }
        view.dismiss.setOnClickListener { dialog.dismiss() }
    }

    fun show(changelog: ChangelogManager.Changelog) {
        // The changelog is set before showing, so the list holds its entries when the dialog
        // appears.
        adapter.setChangelog(changelog)
        dialog.show()
    }

}
