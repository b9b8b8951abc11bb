package com.talnenia.connect.admin.views.attendance

import com.talnenia.connect.views.TitledActivity

/** The dashboard's Attendance card opens this screen. */
class TakeAttendanceActivity : TitledActivity("Attendance")
