/*
 * Button handlers for the quiz dialogs. The yes handlers send the delete or unpublish request,
 * pass the result to a RefreshCallback with the dialog's context, and close the dialog without
 * waiting. The no handler only closes it. InitClockButtonListener posts the picked start as a
 * QuizStartEvent for the host activity to save.
 */
package com.talnenia.connect.admin.views.quiz

import android.app.Dialog
import android.view.View
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.RefreshCallback
import com.talnenia.connect.utils.events.QuizStartEvent
import org.greenrobot.eventbus.EventBus
import java.util.Date

/**
 * Private to this file and read from Prefs on each use, so every request sends the current token.
 */
private val token get() = "Bearer " + Prefs.getString("token", " ")

/** Deletes quiz [id]. */
class QuizDeleteYesListener(val id: String, val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        ApiUtils.getUserService().deleteQuiz(token, id).enqueue(RefreshCallback(dialog.context, "Quiz deleted"))
        dialog.dismiss()
    }
}

/** Takes batch [bid] off quiz [qid]. */
class QuizUnpublishYesListener(val qid: String, val bid: String, val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        ApiUtils.getUserService().unpublishQuiz(token, qid, bid).enqueue(RefreshCallback(dialog.context, "Quiz unpublished"))
        dialog.dismiss()
    }
}

/** Closes the dialog and changes nothing. */
class QuizDeleteNoListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}

/**
 * Cancelling an unpublish behaves the same as cancelling a delete, so both use one class.
 */
typealias QuizUnpublishNoListener = QuizDeleteNoListener

/** Hands the picked start to the host's quiz being edited; Cancel changes nothing. */
class InitClockButtonListener : SwitchDateTimeDialogFragment.OnButtonClickListener {
    override fun onPositiveButtonClick(date: Date?) {
        // The picker is expected to give a date on confirm; a null one throws here.
        EventBus.getDefault().post(QuizStartEvent(date!!))
    }

    override fun onNegativeButtonClick(date: Date?) {
    }
}
