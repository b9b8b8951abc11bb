/*
 * Shows the same confirmation layout as QuizDeleteDialog, cancellable and untitled, with the given
 * text. The yes button hands qid, bid and the dialog to QuizUnpublishYesListener, and the no
 * button hands the dialog to QuizUnpublishNoListener.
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

class QuizUnpublishDialog {
    fun showDialog(activity: Context, qid: String, bid: String, text: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        // quiz_delete_dialog is reused here, so both dialogs depend on the same ids: tvText, btYes
        // and btNo.
        dialog.setContentView(R.layout.quiz_delete_dialog)

        val tvText = dialog.findViewById<TextView>(R.id.tvText)
        tvText.text = text

        val btYes = dialog.findViewById<View>(R.id.btYes)
        btYes.setOnClickListener(QuizUnpublishYesListener(qid, bid, dialog))

        val btNo = dialog.findViewById<View>(R.id.btNo)
        btNo.setOnClickListener(QuizUnpublishNoListener(dialog))

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
