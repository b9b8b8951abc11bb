package com.talnenia.connect.admin.views.leave

import com.talnenia.connect.views.TitledActivity

/** The dashboard's Leave card opens this screen. */
class AdminLeaveActivity : TitledActivity("Leave")
