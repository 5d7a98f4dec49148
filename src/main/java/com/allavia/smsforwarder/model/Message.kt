/*
 * One SMS as read or stored: sender address and body text.
 */
package com.allavia.smsforwarder.model

data class Message(val address: String, val body: String)
