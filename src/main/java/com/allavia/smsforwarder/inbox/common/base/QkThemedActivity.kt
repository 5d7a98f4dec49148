/*
 * Supplies the themed screens' colours as an Observable that emits one Colors value, the primary
 * colour and white, built fresh on every access.
 */
package com.allavia.smsforwarder.inbox.common.base

import androidx.core.content.ContextCompat
import com.allavia.smsforwarder.R
import io.reactivex.Observable

/**
 * A QkActivity whose `theme` gives the app's current colours.
 */
abstract class QkThemedActivity : QkActivity() {

    data class Colors(val theme: Int, val textPrimary: Int)

    val theme: Observable<Colors>
        get() = Observable.just(Colors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.white)))
}
