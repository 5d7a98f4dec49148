/*
 * Shows each Category as a row with its name and attaches a click handler whose behaviour
 * setCategory chooses. When it is true, a click starts CategoryMessagesActivity with the item's id
 * and name. Otherwise the click stores the item in the public category field and calls the
 * caller's onClickListener, which can read that field. Callers must assign context and
 * onClickListener before any row is clicked, because both are lateinit.
 */
package com.allavia.smsforwarder.inbox.feature.category

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allavia.smsforwarder.R
import com.allavia.smsforwarder.inbox.common.base.CategoryMessagesActivity
import com.allavia.smsforwarder.inbox.common.base.QkRealmAdapter
import com.allavia.smsforwarder.inbox.common.base.QkViewHolder
import com.allavia.smsforwarder.model.Category
import kotlinx.android.synthetic.main.category_item.*

class CategoryAdapter : QkRealmAdapter<Category>() {
    // Holds the last item bound or clicked. After a click in non-category mode it is the clicked
    // row's item.
    lateinit var category: Category
    // Defaults to false, so clicks go to onClickListener unless setCategory(true) was called.
    private var isCategory = false
    lateinit var context: Context
    lateinit var holderQ: QkViewHolder
    lateinit var onClickListener: View.OnClickListener

    fun setCategory(isCategory: Boolean) {
        this.isCategory = isCategory
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QkViewHolder {
        return QkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.category_item, parent, false))
    }

    override fun onBindViewHolder(holder: QkViewHolder, position: Int) {
        holderQ=holder
        // A null item returns early, so the row gets neither text nor a click listener.
        val item = getItem(position) ?: return
        holder.apply {
            category = item
            title.text = category.name
        }


        // In category mode a click opens the category's messages, otherwise it goes to onClickListener
        if(isCategory) {
            holder.itemView.setOnClickListener(View.OnClickListener {
               // The item is looked up by adapterPosition at click time, so it matches the row's
               // current place even if items moved after binding. A null result ignores the click.
               var category= getItem(holder.adapterPosition)
                if(category!=null) {
                    this.category=category
                    var intent = Intent(context, CategoryMessagesActivity::class.java)
                    // Passes the id and name under the keys "id" and "name" for the started
                    // activity.
                    intent.putExtra("id", this.category.id)
                    intent.putExtra("name", this.category.name)
                    context.startActivity(intent)
                }
            })
        }
        else {
            holder.itemView.setOnClickListener(View.OnClickListener {
                var category= getItem(holder.adapterPosition)
                if(category!=null) {
                    this.category=category
                    // The clicked row's view is passed on, and the chosen item is already in
                    // category.
                    onClickListener.onClick(holder.itemView)
                }
            })
        }
    }
}
