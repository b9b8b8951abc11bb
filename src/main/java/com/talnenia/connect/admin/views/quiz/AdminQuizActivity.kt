/*
 * Lists the organisation's quizzes, each with the batches it is published to, and offers delete,
 * unpublish and a new start time. Delete and unpublish open confirmation dialogs whose listeners
 * in QuizListeners call the server. The new start time returns as a QuizStartEvent posted by
 * InitClockButtonListener; editing says which quiz it belongs to, since the event carries only the
 * date. A RefreshEvent reloads the list, and events reach the activity only between onStart and
 * onStop.
 */
package com.talnenia.connect.admin.views.quiz

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.quiz.QuizItem
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.RefreshCallback
import com.talnenia.connect.utils.events.QuizStartEvent
import com.talnenia.connect.utils.events.RefreshEvent
import com.talnenia.connect.views.TitledActivity
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The organisation's quizzes with the batches each is published to. */
class AdminQuizActivity : TitledActivity("Quiz", R.layout.activity_admin_quiz) {

    private val userService = ApiUtils.getUserService()
    private val token get() = "Bearer " + Prefs.getString("token", " ")
    /** The quiz whose EditQuizDialog is open. */
    var editing = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadQuizzes()
    }

    fun loadQuizzes() {
        userService.fetchQuizzes(token, Prefs.getString("my_organization", "")).enqueue(object : Callback<List<QuizItem>> {
            override fun onResponse(call: Call<List<QuizItem>>, response: Response<List<QuizItem>>) {
                if (response.code() != 200) return
                val llList = findViewById<LinearLayout>(R.id.llList)
                // Clears the rows so a reload replaces the list instead of appending to it.
                llList.removeAllViews()
                for (quiz in response.body().orEmpty()) {
                    val row = layoutInflater.inflate(R.layout.quiz_row, llList, false)
                    row.findViewById<TextView>(R.id.tvQuizName).text = quiz.name
                    // The start is shown exactly as the server sent it, with no parsing.
                    row.findViewById<TextView>(R.id.tvQuizStart).text = "Starts " + quiz.startDate
                    val llQuizBatches = row.findViewById<LinearLayout>(R.id.llQuizBatches)
                    // Each published batch gets its own row; a quiz with a null or empty list
                    // shows none.
                    for (batch in quiz.batches.orEmpty()) {
                        val batchRow = layoutInflater.inflate(R.layout.text_row, llQuizBatches, false) as TextView
                        batchRow.text = batch.name + "  (unpublish)"
                        batchRow.setOnClickListener {
                            // The tap only opens a confirmation; unpublishing happens in
                            // QuizUnpublishYesListener with this quiz id and batch id.
                            QuizUnpublishDialog().showDialog(this@AdminQuizActivity, quiz._id!!, batch._id!!,
                                "Unpublish " + quiz.name + " from " + batch.name + "?")
                        }
                        llQuizBatches.addView(batchRow)
                    }
                    row.findViewById<TextView>(R.id.tvDeleteQuiz).setOnClickListener {
                        QuizDeleteDialog().showDialog(this@AdminQuizActivity, quiz._id!!, "Delete " + quiz.name + "?")
                    }
                    row.findViewById<TextView>(R.id.tvEditQuiz).setOnClickListener {
                        // Must be set before the picker opens, because the QuizStartEvent handler
                        // saves the start to this id.
                        editing = quiz._id!!
                        // Attached but not started, so the dialog's picker finds this activity
                        // and the fragment shows no window of its own.
                        val editQuizDialog = EditQuizDialog()
                        supportFragmentManager.beginTransaction().add(editQuizDialog, "edit_quiz")
                            .setMaxLifecycle(editQuizDialog, Lifecycle.State.CREATED).commitNow()
                        editQuizDialog.showDialog(this@AdminQuizActivity)
                    }
                    llList.addView(row)
                }
            }

            override fun onFailure(call: Call<List<QuizItem>>, t: Throwable) {
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: QuizStartEvent) {
        // Formats the picked moment in the device's time zone as 24-hour "yyyy-MM-dd HH:mm";
        // Locale.US keeps the digits ASCII whatever the device language.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(event.date)
        userService.editQuizStart(token, editing, hashMapOf("startDate" to start))
            .enqueue(RefreshCallback(this, "Start saved"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshEvent) {
        // Sent after a delete, an unpublish or a start change, so the list shows the server's
        // state.
        loadQuizzes()
    }

    override fun onStart() {
        super.onStart()
        // Registration limits event delivery to a started activity; a date picked while it is
        // stopped is dropped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
