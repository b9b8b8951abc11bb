package com.talnenia.connect.admin.model.batch

import com.talnenia.connect.admin.model.search.User

/** A member of a batch: the user, "student" or "faculty", and a student's roll number. */
data class UsersItem(
    val users: User? = null,
    val type: String? = null,
    val rollNo: String? = null
)
