/*
 * Shows each Message as a row with its address in title and its body in blocker. Rows get no click
 * handling here.
 */
package com.allavia.smsforwarder.inbox.feature.categorymessages

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.allavia.smsforwarder.R
import com.allavia.smsforwarder.inbox.common.base.QkRealmAdapter
import com.allavia.smsforwarder.inbox.common.base.QkViewHolder
import com.allavia.smsforwarder.model.Message
import kotlinx.android.synthetic.main.category_message_item.*

class CategoryMessagesAdapter : QkRealmAdapter<Message>() {

    lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QkViewHolder {
        return QkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.category_message_item, parent, false))
    }

    override fun onBindViewHolder(holder: QkViewHolder, position: Int) {
        // A null item returns early, so a recycled row keeps the text it last showed.
        val item = getItem(position) ?: return
        holder.apply {
            title.text=item.address
            blocker.text=item.body

        }



    }
}
