/*
 * Runs one quiz attempt. It resets the shared answer state, asks the backend to start an attempt,
 * and only after a 200 stores the quiz and attempt ids through Utils and asks QuizFetchViewModel
 * for the questions. The question list then arrives through LiveData, is indexed into qIdList and
 * a passage map, and the first question is shown. The companion's static fields outlive any single
 * activity and are shared with code outside this class, which reaches the running activity through
 * instance.
 */
package com.talnenia.connect.views.quiz

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.connect.talnenia.R
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FinishEvent
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes the quiz given as "quizid": starts an attempt, then shows one question at a time, MCQ in
 * QuizMcqFragment and SCQ in QuizScqFragment. Next, Previous and Finish go to the question shown as
 * events. With IS_QOD the quiz is the question of the day of course "qodcourse".
 */
class MainQuizActivity : AppCompatActivity() {

    private val utils: Utils by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    var questions: List<DataItem> = listOf()
    var page = 0

    companion object {
        /** Answers by question id. */
        @JvmField var answerMap: HashMap<String?, AnswersType> = HashMap()
        /**
         * Question ids in list order, appended when the questions arrive.
         */
        @JvmField var qIdList: MutableList<String> = ArrayList()
        /** Whether the network is up: answers given without it are sent again at the finish. */
        @JvmField var availability = true
        @JvmField var queId = ""
        @JvmField var queType = ""
        /**
         * Holds the epoch milliseconds at which onCreate ran.
         */
        @JvmField var qod_start_tym = 0L
        @JvmField var instance: MainQuizActivity? = null

        @JvmStatic
        fun getInstance(): MainQuizActivity? = instance

        /**
         * An answer that did not reach the backend gets status 2 and its time, so the finish sends
         * it again.
         */
        @JvmStatic
        fun keepForResend(questionId: String?, time: Long) {
            val answer = answerMap[questionId] ?: return
            if (answer.answer.isNullOrEmpty()) return
            answer.status = 2
            answer.time = time
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_quiz)
        instance = this
        // The companion outlives the activity, so answers and ids from an earlier attempt are
        // cleared here.
        answerMap.clear()
        qIdList.clear()
        qod_start_tym = System.currentTimeMillis()
        // Stored in Prefs so other code can read them; without the extras they become false and an
        // empty string.
        Prefs.putBoolean(Constants.IS_QOD, intent.getBooleanExtra(Constants.IS_QOD, false))
        Prefs.putString("qodcourse", intent.getStringExtra("qodcourse") ?: "")
        checkNetwork()

        findViewById<TextView>(R.id.btNext).setOnClickListener {
            checkNetwork()
            // The event is posted before showQuestion replaces the fragment. With five questions,
            // Next stops at page 4 and Previous at page 0, though both events are still posted.
            EventBus.getDefault().post(NextQueEvent())
            if (page < questions.size - 1) showQuestion(page + 1)
        }
        findViewById<TextView>(R.id.btPrevious).setOnClickListener {
            checkNetwork()
            EventBus.getDefault().post(PreviousQueEvent())
            if (page > 0) showQuestion(page - 1)
        }
        findViewById<TextView>(R.id.btFinish).setOnClickListener {
            checkNetwork()
            EventBus.getDefault().post(FinishEvent())
        }

        quizFetchViewModel.questions().observe(this, Observer { list ->
            questions = list
            // Passage text keyed by question id, kept only for questions marked as passages and
            // saved to Hawk under passagequestion.
            val passages = HashMap<String, String>()
            for (question in list) {
                // Every question must carry an id, since it is read with !!.
                qIdList.add(question.id!!)
                if (question.isPassage == true && question.passage != null) passages[question.id] = question.passage
            }
            Hawk.put("passagequestion", passages)
            // An empty list shows nothing.
            if (list.isNotEmpty()) showQuestion(0)
        })
        quizFetchViewModel.questionsError().observe(this, Observer { utils.showError(it) })

        // The quizid extra is required.
        val quizId = intent.getStringExtra("quizid")!!
        val token = "Bearer " + Prefs.getString("token", " ")
        ApiUtils.getUserService().startAttempt(token, hashMapOf("quizId" to quizId)).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.code() == 200) {
                    // Utils writes these ids to Prefs, where QuizAnalysisActivity later reads the
                    // attempt id.
                    utils.currentQuizId = quizId
                    utils.currentAttemptId = response.body()!!.get("attemptId").asString
                    quizFetchViewModel.fetchQuestions(quizId)
                } else {
                    utils.showError("Could not start the quiz")
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                utils.showError("Could not start the quiz")
            }
        })
    }

    private fun checkNetwork() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when an active network exists and reports itself connected.
        availability = cm.activeNetworkInfo?.isConnected == true
    }

    fun showQuestion(index: Int) {
        page = index
        // Only SCQ uses QuizScqFragment; every other type, MCQ included, gets QuizMcqFragment.
        val fragment: Fragment = if (questions[index].questionType == "SCQ") QuizScqFragment() else QuizMcqFragment()
        fragment.arguments = Bundle().apply {
            putSerializable("quizquestion", questions[index])
            // QUENO is 1-based, so index 0 shows question 1.
            putInt("QUENO", index + 1)
        }
        // commitNow swaps the fragment before the method returns.
        supportFragmentManager.beginTransaction().replace(R.id.flQuiz, fragment).commitNow()
    }

    override fun onDestroy() {
        // Clears instance only if it still points to this activity, so a newer activity that has
        // already set it stays reachable.
        if (instance === this) instance = null
        super.onDestroy()
    }
}
