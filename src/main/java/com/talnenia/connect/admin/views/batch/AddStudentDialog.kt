/*
 * Shows a dialog that collects a student's name, password, phone and roll number, and passes the
 * entry on by posting a StudentAddEvent to the default EventBus instead of returning it. The flag
 * sets the mode: with 2 the roll field is hidden, its check is skipped and an empty roll is sent,
 * while with 1 the roll number is required and sent. The dialog dismisses itself after a
 * successful post.
 */
package com.talnenia.connect.admin.views.batch

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import com.connect.talnenia.R
import com.talnenia.connect.utils.events.StudentAddEvent

import org.greenrobot.eventbus.EventBus

class AddStudentDialog {
    fun showDialog(activity: Context, name: String, title: String,flag:Int) {
        val dialog = Dialog(activity)
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView (R.layout.add_students_dialog_layout)
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        val tvContentName = dialog.findViewById(R.id.tvContentName) as TextView
        val etStudName = dialog.findViewById(R.id.etStudName) as EditText
        val etStudPassword = dialog.findViewById(R.id.etStudPassword) as EditText
        val etStudPhone = dialog.findViewById(R.id.etStudPhone) as EditText
        val etRollNu = dialog.findViewById(R.id.etRollNu) as EditText
        val tvSubmit = dialog.findViewById(R.id.tvSubmit) as TextView

        if(flag==2){
            etRollNu.visibility=View.GONE
        }
        tvContentName.text=title
        tvSubmit.setOnClickListener {
            // Checks stop at the first blank field, so each tap shows at most one error. For
            // example, with a name filled in and a blank or spaces-only password, only the
            // password gets an error and the phone is not checked yet.
            if(etStudName.text.isNullOrBlank()){
                etStudName.error="Enter Name"
            }else if(etStudPassword.text.isNullOrBlank()){
                etStudPassword.error="Enter Password"
            }else if(etStudPhone.text.isNullOrBlank()){
                etStudPhone.error="Enter Phone No."
            }else if(etRollNu.text.isNullOrBlank() && flag!=2){
                etRollNu.error="Enter Roll no."
            }else if(flag==1){
                // The string templates copy each field's text into a String now, so later edits to
                // the fields do not reach the posted event.
                EventBus.getDefault().post(StudentAddEvent("${etStudName.text}","${etStudPassword.text}","${etStudPhone.text}","${etRollNu.text}"))
                dialog.dismiss()
            }else if(flag==2){
                EventBus.getDefault().post(StudentAddEvent("${etStudName.text}","${etStudPassword.text}","${etStudPhone.text}",""))
                dialog.dismiss()
            }
        }

        dialog.show()
    }
}
