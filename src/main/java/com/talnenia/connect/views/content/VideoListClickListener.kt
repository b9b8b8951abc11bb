/*
 * Reports a pick by the title's row position and the lecture's index within that title.
 */
package com.talnenia.connect.views.content

interface VideoListClickListener {
    fun click(titlePos: Int, subHeadingPos: Int)
}
