/*
 * Receives a click as the position of the chosen item.
 */
package com.talnenia.connect.utils

interface ChapterSelectListner {
    fun click(pos: Int)
}
