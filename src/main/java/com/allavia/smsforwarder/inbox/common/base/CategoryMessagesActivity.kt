/*
 * Lists the messages of one category, taking the title from the "name" intent extra and the
 * category id from "id"; the messages are read once in onCreate from a new CategoryRepositoryImpl
 * into a CategoryMessagesAdapter.
 */
package com.allavia.smsforwarder.inbox.common.base

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.allavia.smsforwarder.R
import com.allavia.smsforwarder.inbox.feature.categorymessages.CategoryMessagesAdapter
import com.allavia.smsforwarder.repository.CategoryRepositoryImpl
import dagger.android.AndroidInjection
import kotlinx.android.synthetic.main.activity_category_messages.*

class CategoryMessagesActivity : QkThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_messages)
        title = intent.getStringExtra("name")
        showBackButton(true)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val categoryMessagesAdapter = CategoryMessagesAdapter()
        categoryMessagesAdapter.context = this
        val categoryRepositoryImpl = CategoryRepositoryImpl()
        recyclerView.adapter = categoryMessagesAdapter
        // A missing "id" extra falls back to 0, which is passed to getMessages unchanged.
        categoryMessagesAdapter.updateData(categoryRepositoryImpl.getMessages(intent.getLongExtra("id", 0)))
    }

}
