/*
 * Turns taps on RecyclerView rows into callbacks. Each row view gets a click listener when it is
 * attached to the window and loses it when detached, so only rows on screen report taps.
 */
package com.talnenia.connect.views.quiz

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface OnItemClickListener {
    fun onItemClicked(position: Int, view: View)
}

/** Reports a tap on any row with its adapter position and its view. */
fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {
    addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // The position is looked up at tap time, not at attach time, so it follows rows that
            // move after binding.
            view.setOnClickListener { onClickListener.onItemClicked(getChildAdapterPosition(view), view) }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            view.setOnClickListener(null)
        }
    })
}
