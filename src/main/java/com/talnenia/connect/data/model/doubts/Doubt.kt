package com.talnenia.connect.data.model.doubts

/** A doubt, or one of its answers in [solutions]. */
data class Doubt(
    val id: String? = null,
    val description: String? = null,
    val image: String? = null,
    val subject: String? = null,
    val created_at: String? = null,
    val totalSolutions: Int = 0,
    val askedBy: AskedBy = AskedBy(),
    val solutions: List<Doubt>? = null
)

data class AskedBy(
    val name: String? = null,
    val avatar: String? = null
)

/** A subject with its chapters (a chapter has no chapters of its own). */
data class Subject(
    val _id: String? = null,
    val name: String? = null,
    val chapters: List<Subject>? = null
)
