/*
 * A stored inbox category: its database Id and its Name.
 */
package com.allavia.smsforwarder.model

data class Category(val id: Long, val name: String)
