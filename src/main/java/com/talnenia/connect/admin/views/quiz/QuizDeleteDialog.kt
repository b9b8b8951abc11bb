/*
 * Shows a cancellable, untitled confirmation dialog with the given text. The yes button gets a
 * QuizDeleteYesListener holding id and the dialog, and the no button gets a QuizDeleteNoListener
 * holding the dialog, so either listener can act on it or close it.
 */
package com.talnenia.connect.admin.views.quiz

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.connect.talnenia.R

class QuizDeleteDialog {
    fun showDialog(activity: Context, id: String, text: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.quiz_delete_dialog)

        val tvText = dialog.findViewById<TextView>(R.id.tvText)
        tvText.text = text

        val btYes = dialog.findViewById<View>(R.id.btYes)
        btYes.setOnClickListener(QuizDeleteYesListener(id, dialog))

        val btNo = dialog.findViewById<View>(R.id.btNo)
        btNo.setOnClickListener(QuizDeleteNoListener(dialog))


        // The window is made transparent so only the layout's own background shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
