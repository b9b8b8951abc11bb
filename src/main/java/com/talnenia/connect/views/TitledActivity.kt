/*
 * Base activity that inflates the given layout, which must contain tvToolbarHeading and
 * btToolbarBack, and sets the heading text.
 */
package com.talnenia.connect.views

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R

/** A screen with the toolbar: its title, and a back button. */
abstract class TitledActivity(private val heading: String, private val layout: Int = R.layout.activity_titled) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        findViewById<TextView>(R.id.tvToolbarHeading).text = heading
        findViewById<LinearLayout>(R.id.btToolbarBack).setOnClickListener {
            // super here is AppCompatActivity's onBackPressed, so a subclass's own override of
            // onBackPressed does not run for this button.
            super.onBackPressed()
        }
    }
}
