/*
 * Quiz questions and options as received, the answer kept for a question during an attempt, and
 * the bodies and replies for submitting an answer and finishing. DataItem and OptionsItem are
 * Serializable, so they can be put in a Bundle. ReqFinishQuiz extends ReqStoreQuizAnswer, so a
 * finish request carries every answer field plus type.
 */
package com.talnenia.connect.model.quiz

import java.io.Serializable

/** A quiz question; passage questions carry their passage. */
data class DataItem(
    val id: String? = null,
    val body: String? = null,
    val questionType: String? = null,
    val options: List<OptionsItem>? = null,
    val isPassage: Boolean? = false,
    val passage: String? = null
) : Serializable

data class OptionsItem(
    val id: String = "",
    val body: String? = null,
    val correct: Boolean = false
) : Serializable

/** The answer kept for a question while the quiz runs. */
class AnswersType {
    var type: String? = null
    var answer: MutableList<String>? = null
    var status: Int? = null
    var time: Long? = null
}

/**
 * Open only so that ReqFinishQuiz can reuse its fields.
 */
open class ReqStoreQuizAnswer {
    var answer: String? = null
    var attemptId: String? = null
    var questionId: String? = null
    var questionType: String? = null
    /**
     * Starts at 0 rather than null, so a time is always serialised.
     */
    var responseTime: Long = 0
    var quizId: String? = null
    var options: List<String>? = null
}

class ReqFinishQuiz : ReqStoreQuizAnswer() {
    var type: String? = null
}

data class RespStoreQuizAnswer(val message: String? = null)

data class RespFinishQuiz(val message: String? = null, val score: Int? = null)
