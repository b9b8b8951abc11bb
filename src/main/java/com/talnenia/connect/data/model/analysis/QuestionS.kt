package com.talnenia.connect.data.model.analysis

import com.talnenia.connect.model.quiz.OptionsItem
import java.io.Serializable

/** A question of a finished attempt as the review shows it. */
data class QuestionS(
    val id: String = "",
    val body: String = "",
    val isCorrect: Boolean = false,
    val marks: Int = 0,
    val options: List<OptionsItem> = listOf(),
    val responses: List<String> = listOf(),
    val solution: String = ""
) : Serializable
