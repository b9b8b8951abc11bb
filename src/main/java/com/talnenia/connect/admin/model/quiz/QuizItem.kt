package com.talnenia.connect.admin.model.quiz

import com.talnenia.connect.admin.model.attendance.BatchesItem

/** A quiz of the organisation with the batches it is published to. */
data class QuizItem(
    val _id: String? = null,
    val name: String? = null,
    val startDate: String? = null,
    val batches: List<BatchesItem>? = null
)
