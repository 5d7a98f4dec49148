package com.allavia.smsforwarder.inbox.common.base

/**
 * A QkAdapter fed whole lists, read again from the database after each change.
 */
abstract class QkRealmAdapter<T> : QkAdapter<T>() {

    fun updateData(data: List<T>) {
        this.data = data
    }
}
