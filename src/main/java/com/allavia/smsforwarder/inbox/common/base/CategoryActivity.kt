/*
 * Shows the saved categories in a list and lets the user add one through a dialog. onCreate binds
 * a CategoryAdapter, flagged with setCategory(true), to the recycler view, creates a
 * CategoryRepositoryImpl and loads its categories into the adapter, and a theme stream tints the
 * compose button. Tapping that button runs showDialog, which inserts the entered name and reloads
 * the whole list from the repository. Both lateinit fields are set in onCreate before the click
 * listener that reads them is attached.
 */
package com.allavia.smsforwarder.inbox.common.base

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputEditText
import com.allavia.smsforwarder.R
import com.allavia.smsforwarder.inbox.common.util.extensions.scrapViews
import com.allavia.smsforwarder.inbox.common.util.extensions.setBackgroundTint
import com.allavia.smsforwarder.inbox.common.util.extensions.setTint
import com.allavia.smsforwarder.inbox.feature.category.CategoryAdapter
import com.allavia.smsforwarder.repository.CategoryRepositoryImpl
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import dagger.android.AndroidInjection
import kotlinx.android.synthetic.main.activity_category.*

class CategoryActivity : QkThemedActivity(){

    private lateinit var categoryRepositoryImpl: CategoryRepositoryImpl
    private lateinit var categoryAdapter: CategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so dependencies are in place before any base-class
        // setup runs.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        setTitle(R.string.title_category)
        showBackButton(true)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        categoryAdapter = CategoryAdapter()
        categoryAdapter.context = this
        categoryAdapter.setCategory(true)
        categoryRepositoryImpl = CategoryRepositoryImpl()
        recyclerView.adapter = categoryAdapter
        categoryAdapter.updateData(categoryRepositoryImpl.getCategories())
        // On each theme emission the list's views are scrapped first, then the compose button is
        // tinted; AutoDispose ends the subscription with the activity lifecycle.
        theme
                .doOnNext { recyclerView.scrapViews() }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe { theme ->
                    compose.setBackgroundTint(theme.theme)
                    compose.setTint(theme.textPrimary)
                }
        compose.setOnClickListener{
            showDialog()
        }
    }

    private fun showDialog() {

        val view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_add_category, null, false)

        val categoryName = view.findViewById<TextInputEditText>(R.id.categoryName)

        if (view.parent != null)
            (view.parent as ViewGroup).removeView(view)

        val builder = AlertDialog.Builder(this).apply {
            setView(view)
        }

        val alertDialog = builder.create()

        alertDialog.show()

        // The add button is looked up only after show(), once the dialog's content is installed.
        // An empty name sets a field error and leaves the dialog open; any non-empty text, even
        // only spaces, is inserted.
        alertDialog.findViewById<View>(R.id.add)?.setOnClickListener {
            if (categoryName.text.toString().isEmpty()) {
                categoryName.error = "Please provide category name"
                return@setOnClickListener
            }
            categoryRepositoryImpl.insertCategory(categoryName.text.toString())
            categoryAdapter.updateData(categoryRepositoryImpl.getCategories())
            alertDialog.dismiss()
        }
    }

}
