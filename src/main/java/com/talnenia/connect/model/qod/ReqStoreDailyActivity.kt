/*
 * Request body that records one day's activity for a course.
 */
package com.talnenia.connect.model.qod

class ReqStoreDailyActivity {
    var courseId: String? = null
    var dailyDoseType: Int = 0
    var date: String? = null
}
