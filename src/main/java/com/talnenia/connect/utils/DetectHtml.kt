package com.talnenia.connect.utils

/** Tells HTML from plain text: HTML holds at least one tag. */
class DetectHtml {
    fun isHtml(text: String?): Boolean = text != null && Regex("<[a-zA-Z/!][^>]*>").containsMatchIn(text)
}
