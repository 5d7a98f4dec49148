/*
 * Reads the device's SMS inbox into a list once READ_SMS is granted, asking for the permission
 * when it is missing. Tapping a row opens a dialog of the stored categories, and picking one saves
 * the message under it through CategoryRepositoryImpl. The first launch after an update shows the
 * changelog dialog once, and the menu leads to the category screen.
 */
package com.allavia.smsforwarder.inbox.feature.main

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Telephony
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allavia.smsforwarder.R
import com.allavia.smsforwarder.inbox.common.base.CategoryActivity
import com.allavia.smsforwarder.inbox.common.base.QkAdapter
import com.allavia.smsforwarder.inbox.common.base.QkThemedActivity
import com.allavia.smsforwarder.inbox.common.base.QkViewHolder
import com.allavia.smsforwarder.inbox.feature.category.CategoryAdapter
import com.allavia.smsforwarder.inbox.feature.changelog.ChangelogDialog
import com.allavia.smsforwarder.manager.ChangelogManager
import com.allavia.smsforwarder.model.Message
import com.allavia.smsforwarder.repository.CategoryRepositoryImpl
import dagger.android.AndroidInjection
import kotlinx.android.synthetic.main.activity_category_messages.*
import kotlinx.android.synthetic.main.category_message_item.*

/**
 * The device's received SMS. Tapping one files it into a category picked from a list.
 */
class MainActivity : QkThemedActivity() {

    // The repository works on the database the Application opens at start-up, so it can be created
    // together with the activity.
    private val categoryRepositoryImpl = CategoryRepositoryImpl()
    private val inboxAdapter = InboxAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as dagger-android expects for activities.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_messages)
        setTitle(R.string.sms_view)
        showBackButton(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = inboxAdapter
        // Without the permission the list stays empty until the user answers the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            inboxAdapter.data = readInbox()
        } else {
            // Request code 5640 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_SMS), 5640)
        }

        val changelogManager = ChangelogManager(this)
        // Shown once per version. For example, a stored 0 with an installed code of 3 shows it and
        // stores 3, so later launches skip it.
        if (changelogManager.didUpdate()) {
            ChangelogDialog(this).show(changelogManager.getChangelog())
            changelogManager.markChangelogSeen()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A dismissed request can give an empty grantResults. firstOrNull then returns null, and
        // the list is not loaded.
        if (requestCode == 5640 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            inboxAdapter.data = readInbox()
        }
    }

    /**
     * Empty when SMS may not be read.
     */
    private fun readInbox(): List<Message> {
        val messages = ArrayList<Message>()
        try {
            // Only address and body are read, in that order, so getString(0) and getString(1)
            // match them. A null cursor leaves the list empty, and use closes the cursor.
            contentResolver.query(Telephony.Sms.Inbox.CONTENT_URI, arrayOf(Telephony.Sms.ADDRESS, Telephony.Sms.BODY),
                    null, null, Telephony.Sms.Inbox.DEFAULT_SORT_ORDER)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // A null address or body becomes an empty string, since Message takes non-null
                    // values.
                    messages.add(Message(cursor.getString(0).orEmpty(), cursor.getString(1).orEmpty()))
                }
            }
        } catch (e: SecurityException) {
        }
        return messages
    }

    private fun fileMessage(message: Message) {
        val categoryAdapter = CategoryAdapter()
        categoryAdapter.context = this
        categoryAdapter.setCategory(false)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = categoryAdapter
        // Categories are read once, when the dialog opens. With none stored, the dialog shows an
        // empty list.
        categoryAdapter.updateData(categoryRepositoryImpl.getCategories())
        val dialog = AlertDialog.Builder(this).setTitle(R.string.pick_category).setView(list).show()
        // On a row click the message is saved under the adapter's category, and the dialog closes.
        categoryAdapter.onClickListener = android.view.View.OnClickListener {
            categoryRepositoryImpl.addMessage(categoryAdapter.category.id, message)
            dialog.dismiss()
            Toast.makeText(this, R.string.filed, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.inbox, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.categories) {
            startActivity(Intent(this, CategoryActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // An inner class so that a row's click can call fileMessage on this activity.
    private inner class InboxAdapter : QkAdapter<Message>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QkViewHolder {
            return QkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.category_message_item, parent, false))
        }

        override fun onBindViewHolder(holder: QkViewHolder, position: Int) {
            val message = getItem(position)
            // title and blocker are looked up in the row's own view through QkViewHolder's
            // containerView.
            holder.apply {
                title.text = message.address
                blocker.text = message.body
            }
            // Set again on every bind, so a recycled row files the message it now shows.
            holder.itemView.setOnClickListener { fileMessage(message) }
        }
    }
}
