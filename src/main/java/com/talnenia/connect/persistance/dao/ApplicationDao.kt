/*
 * Deletes the local database file named by DATABASE through the context; Koin provides a single
 * shared instance.
 */
package com.talnenia.connect.persistance.dao

import android.content.Context

/** The app's local database. */
class ApplicationDao(private val context: Context) {
    fun deleteAllData() {
        context.deleteDatabase(DATABASE)
    }

    companion object {
        const val DATABASE = "talnenia.db"
    }
}
