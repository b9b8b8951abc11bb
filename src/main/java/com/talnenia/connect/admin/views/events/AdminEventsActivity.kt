package com.talnenia.connect.admin.views.events

import com.talnenia.connect.views.TitledActivity

/** The dashboard's Events card opens this screen. */
class AdminEventsActivity : TitledActivity("Events")
