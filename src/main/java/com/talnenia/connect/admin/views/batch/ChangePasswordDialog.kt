/*
 * Shows a password-change dialog with two password fields. Its submit tap goes to a
 * ChangePasswordClickListener built from the first field, the uid and the dialog itself, so that
 * listener decides what the tap does.
 */
package com.talnenia.connect.admin.views.batch

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import com.connect.talnenia.R

class ChangePasswordDialog{
    fun showDialog(activity: Context, uid: String) {
        val dialog = Dialog(activity)
        // Called before setContentView, as Android requires for window features.
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView (R.layout.change_password_layout)

        val pswd1 = dialog.findViewById(R.id.pswd1) as EditText
        val pswd2 = dialog.findViewById(R.id.pswd2) as EditText
        val tvSubmit = dialog.findViewById(R.id.tvSubmit) as TextView

        tvSubmit.setOnClickListener(
            ChangePasswordClickListener(pswd1, uid, dialog)
        )

        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()
    }
}
