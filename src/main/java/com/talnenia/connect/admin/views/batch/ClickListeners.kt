/*
 * Save handlers for the batch dialogs. Each checks its fields in order; an empty field gets an
 * error and the dialog stays open, otherwise the handler acts and closes the dialog. The password
 * handler sends its request itself. The batch and member handlers only post an EventBus event,
 * leaving the request to a registered subscriber such as BatchActionActivity.
 */
package com.talnenia.connect.admin.views.batch

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.RefreshCallback
import com.talnenia.connect.utils.events.EditBatchEvent
import com.talnenia.connect.utils.events.EditFacultyEvent
import org.greenrobot.eventbus.EventBus

/** Saves the new password of user [uid]. */
class ChangePasswordClickListener(val pswd1: EditText, val uid: String, val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        // isNullOrBlank treats a password of only spaces as empty.
        if (pswd1.text.isNullOrBlank()) {
            pswd1.error = "Enter Password"
        } else {
            ApiUtils.getUserService()
                .changePassword("Bearer " + Prefs.getString("token", " "), uid, hashMapOf("password" to pswd1.text.toString()))
                .enqueue(RefreshCallback(dialog.context, "Password changed"))
            // Closed right after enqueueing, without waiting for the reply; the callback already
            // holds the dialog's context.
            dialog.dismiss()
        }
    }
}

/** Hands the new name, and for flags 4 and 6 the type, to the host's batch. */
class EditBatchClickListener(val flag: Int, val etBatchName: TextView, val dialog: Dialog, val radioGrp: RadioGroup) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (etBatchName.text.isNullOrBlank()) {
            etBatchName.error = "Enter Batch Name"
        } else {
            // With flag 4 or 6 and rbPublic checked this is true, and with the other button
            // checked it is false; any other flag gives null.
            val isPublic = if (flag == 4 || flag == 6) radioGrp.checkedRadioButtonId == R.id.rbPublic else null
            EventBus.getDefault().post(EditBatchEvent(etBatchName.text.toString(), isPublic))
            dialog.dismiss()
        }
    }
}

/** Hands the new name and phone to the host's member being edited. */
class EditFacultyClickListener(val etFName: EditText, val etFPhone: EditText, val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (etFName.text.isNullOrBlank()) {
            etFName.error = "Enter Name"
        } else if (etFPhone.text.isNullOrBlank()) {
            etFPhone.error = "Enter Phone No."
        } else {
            EventBus.getDefault().post(EditFacultyEvent(etFName.text.toString(), etFPhone.text.toString()))
            dialog.dismiss()
        }
    }
}
