/*
 * Reads and writes two tables through Database.getDatabase(). CategoryTable holds Id and Name, and
 * CategoryMessageTable holds a CategoryId with each Address and Body. Every call runs
 * synchronously on the caller's thread, and lists come back ordered by Id.
 */
package com.allavia.smsforwarder.repository

import android.content.ContentValues
import com.allavia.smsforwarder.Database.Database
import com.allavia.smsforwarder.model.Category
import com.allavia.smsforwarder.model.Message

/**
 * The inbox's categories and the messages filed in them, kept in the app's database.
 */
class CategoryRepositoryImpl {

    fun getCategories(): List<Category> {
        val categories = ArrayList<Category>()
        // use closes the cursor even if reading a row throws.
        Database.getDatabase().rawQuery("SELECT Id, Name FROM CategoryTable ORDER BY Id", null).use { cursor ->
            while (cursor.moveToNext()) {
                categories.add(Category(cursor.getLong(0), cursor.getString(1)))
            }
        }
        return categories
    }

    fun insertCategory(name: String) {
        val values = ContentValues()
        values.put("Name", name)
        Database.getDatabase().insert("CategoryTable", null, values)
    }

    fun addMessage(categoryId: Long, message: Message) {
        val values = ContentValues()
        // CategoryId ties the row to its category, and getMessages selects rows by it.
        values.put("CategoryId", categoryId)
        values.put("Address", message.address)
        values.put("Body", message.body)
        Database.getDatabase().insert("CategoryMessageTable", null, values)
    }

    fun getMessages(categoryId: Long): List<Message> {
        val messages = ArrayList<Message>()
        // The id is bound as a query argument, and rawQuery takes its arguments as strings.
        Database.getDatabase().rawQuery("SELECT Address, Body FROM CategoryMessageTable WHERE CategoryId = ? ORDER BY Id",
                arrayOf(categoryId.toString())).use { cursor ->
            while (cursor.moveToNext()) {
                messages.add(Message(cursor.getString(0), cursor.getString(1)))
            }
        }
        return messages
    }
}
