package com.talnenia.connect.admin.views.enquiry

import com.talnenia.connect.views.TitledActivity

/** The dashboard's Enquiry card opens this screen. */
class AdminEnquiryActivity : TitledActivity("Enquiry")
