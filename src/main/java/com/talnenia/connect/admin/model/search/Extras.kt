/*
 * Extra user details; the only field carried is the roll number.
 */
package com.talnenia.connect.admin.model.search

data class Extras(
    val rollNo: String? = null
)
