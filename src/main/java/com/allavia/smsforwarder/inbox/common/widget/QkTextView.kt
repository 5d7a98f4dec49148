package com.allavia.smsforwarder.inbox.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text view a layout's toolbar may hold to show the screen title.
 */
class QkTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
