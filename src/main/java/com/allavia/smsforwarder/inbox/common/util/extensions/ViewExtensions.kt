/*
 * Small view helpers: redrawing every row of a list, tinting a view's background or an image with
 * one colour, and showing or fully hiding a view.
 */
package com.allavia.smsforwarder.inbox.common.util.extensions

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * Drops the recycled rows, so every row is bound again.
 */
fun RecyclerView.scrapViews() {
    recycledViewPool.clear()
    adapter?.notifyDataSetChanged()
}

fun View.setBackgroundTint(color: Int) {
    backgroundTintList = ColorStateList.valueOf(color)
}

fun ImageView.setTint(color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}

fun View.setVisible(visible: Boolean) {
    // GONE also frees the space the view took in the layout.
    visibility = if (visible) View.VISIBLE else View.GONE
}
