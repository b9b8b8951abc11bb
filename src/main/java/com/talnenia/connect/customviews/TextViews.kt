/*
 * Text views that set their style once, at construction: bold or normal. Each keeps whatever
 * typeface family the view already has.
 */
package com.talnenia.connect.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class BoldTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        // Passing the current typeface keeps a family set in XML; only the style changes.
        setTypeface(typeface, Typeface.BOLD)
    }
}

class RegularTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setTypeface(typeface, Typeface.NORMAL)
    }
}
