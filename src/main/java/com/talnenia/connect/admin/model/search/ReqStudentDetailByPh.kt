package com.talnenia.connect.admin.model.search

/** Body of the three student searches: the organisation to search in. */
class ReqStudentDetailByPh {
    var orgId: String? = null
}
