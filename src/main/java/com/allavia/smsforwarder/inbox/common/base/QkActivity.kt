/*
 * Base activity that installs the layout's toolbar as action bar, mirrors titles into a custom
 * toolbar title view, turns the home button into back navigation and publishes the options menu to
 * subclasses through a subject.
 */
package com.allavia.smsforwarder.inbox.common.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.allavia.smsforwarder.R
import com.allavia.smsforwarder.inbox.common.widget.QkTextView
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

abstract class QkActivity : AppCompatActivity() {

    /**
     * The BehaviorSubject replays the latest menu to subscribers that attach after it was created.
     */
    protected val menu: Subject<Menu> = BehaviorSubject.create()

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching intent goes through onNewIntent, so an override there handles first
        // creation and later deliveries alike.
        onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setContentView(layoutResId: Int) {
        super.setContentView(layoutResId)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Re-applies the current title now that the new layout's toolbarTitle view exists.
        setTitle(title)
    }

    override fun setTitle(titleId: Int) {
        setTitle(getString(titleId))
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Layouts without a toolbarTitle view are skipped by the safe call.
        findViewById<QkTextView>(R.id.toolbarTitle)?.text = title
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val createMenu = super.onCreateOptionsMenu(menu)
        if (menu != null) this.menu.onNext(menu)
        return createMenu
    }

    protected open fun showBackButton(show: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(show)
    }

}
