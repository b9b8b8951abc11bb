/*
 * Key names; MainQuizActivity uses IS_QOD both as an intent extra and as a Prefs key.
 */
package com.talnenia.connect.utils

object Constants {
    const val QOD_TIME_SPENT = "qod_time_spent"
    const val IS_QOD = "is_qod"
}
