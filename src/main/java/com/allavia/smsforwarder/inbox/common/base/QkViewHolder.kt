package com.allavia.smsforwarder.inbox.common.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * A LayoutContainer, so synthetic view properties used inside `holder.apply { }` are found in the
 * row's own view.
 */
class QkViewHolder(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {
    override val containerView: View = view
}
