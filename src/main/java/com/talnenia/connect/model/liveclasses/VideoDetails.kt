/*
 * Class-video lookup: a class id goes in; titles with named lecture URLs come back.
 */
package com.talnenia.connect.model.liveclasses

class ReqVideoDetails {
    var classId: String? = null
}

data class RespVideoDetails(
    val title: String? = null,
    val lectures: List<LecturesItem>? = null
)

data class LecturesItem(
    val name: String? = null,
    val url: String? = null
)
