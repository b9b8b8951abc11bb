/*
 * Shows a dialog filled in with a faculty member's name and phone from a UsersItem. Both fields
 * and the dialog go to an EditFacultyClickListener, which handles the submit tap.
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
import com.talnenia.connect.admin.model.batch.UsersItem

class EditFacultyDialog {
    fun showDialog(activity: Context, item: UsersItem) {
        val dialog = Dialog(activity)
        // Must come before setContentView, because Android refuses window features once content
        // exists.
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView (R.layout.edit_faculty_layout)

        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etFName = dialog.findViewById(R.id.etF_name) as EditText
        val etFPhone = dialog.findViewById(R.id.etF_phone) as EditText
        val tvSubmit = dialog.findViewById(R.id.tvSubmit) as TextView

        // item.users must be non-null, because the !! throws NullPointerException before the
        // dialog is ever shown.
        etFName.setText(item.users!!.name)
        etFPhone.setText(item.users!!.phone)

        tvSubmit.setOnClickListener(
            EditFacultyClickListener(
                etFName,
                etFPhone,
                dialog
            )
        )

        dialog.show()
    }
}
