/*
 * Lists the changelog's lines, one per row, using the platform's single-text-line row layout.
 */
package com.allavia.smsforwarder.inbox.feature.changelog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.allavia.smsforwarder.inbox.common.base.QkAdapter
import com.allavia.smsforwarder.inbox.common.base.QkViewHolder
import com.allavia.smsforwarder.manager.ChangelogManager

/**
 * One row a changelog line.
 */
class ChangelogAdapter(private val context: Context) : QkAdapter<String>() {

    fun setChangelog(changelog: ChangelogManager.Changelog) {
        // Each call replaces the adapter's data with the new changelog's lines.
        data = changelog.lines
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QkViewHolder {
        // The root of simple_list_item_1 is a TextView, which is why onBindViewHolder casts
        // itemView straight to TextView.
        return QkViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false))
    }

    override fun onBindViewHolder(holder: QkViewHolder, position: Int) {
        (holder.itemView as TextView).text = getItem(position)
    }
}
