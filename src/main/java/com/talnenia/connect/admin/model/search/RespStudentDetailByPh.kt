package com.talnenia.connect.admin.model.search

/** One search result: a student and the batch they are in. */
data class RespStudentDetailByPh(
    val user: User? = null,
    val batch: Batch? = null
)
