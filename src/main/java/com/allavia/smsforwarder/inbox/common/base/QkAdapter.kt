/*
 * Base RecyclerView adapter holding a list of items; replacing the list diffs old against new,
 * dispatches only the changes, calls onDatasetChanged and shows the optional empty view when the
 * new list is empty. Item identity and content checks default to equals and can be overridden.
 */
package com.allavia.smsforwarder.inbox.common.base

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.allavia.smsforwarder.inbox.common.util.extensions.setVisible
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

abstract class QkAdapter<T> : RecyclerView.Adapter<QkViewHolder>() {

    private val selectionChanges: Subject<List<Long>> = BehaviorSubject.create()

    var emptyView: View? = null
        set(value) {
            field = value
            // Visibility is synced at once, so a view attached after data was set still matches
            // it.
            value?.isVisible = data.isEmpty()
        }

    var data: List<T> = ArrayList()
        set(data) {
            // Reassigning the same instance is a no-op, so edits made in place to the current list
            // are never diffed.
            if (field === data) return

            val diffResult = DiffUtil.calculateDiff(getDiffUtilCallback(field, data))
            // The field is swapped before dispatch so callbacks triggered by the updates read the
            // new list; for example, going from [a, b] to [a, c, b] dispatches one insert at
            // position 1.
            field = data
            diffResult.dispatchUpdatesTo(this)
            onDatasetChanged()

            emptyView?.setVisible(data.isEmpty())
        }

    private val selection: MutableList<Long> = mutableListOf()

    fun getItem(position: Int): T = data[position]
    open fun onDatasetChanged() {}

    override fun getItemCount(): Int = data.size

    private fun getDiffUtilCallback(oldData: List<T>, newData: List<T>): DiffUtil.Callback = object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                this@QkAdapter.areItemsTheSame(oldData[oldItemPosition], newData[newItemPosition])

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                this@QkAdapter.areContentsTheSame(oldData[oldItemPosition], newData[newItemPosition])

        override fun getOldListSize(): Int = oldData.size
        override fun getNewListSize(): Int = newData.size
    }

    protected open fun areItemsTheSame(old: T, new: T) = old == new
    protected open fun areContentsTheSame(old: T, new: T) = old == new

}
