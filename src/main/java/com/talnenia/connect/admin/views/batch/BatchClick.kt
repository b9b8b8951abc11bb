package com.talnenia.connect.admin.views.batch

/** A batch row's checkbox was tapped. */
interface BatchClick {
    fun onClick(position: Int, type: Int, count: Int)
}
