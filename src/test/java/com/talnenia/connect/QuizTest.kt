/*
 * Walks a student through the three-question quiz q1 in MainQuizActivity: starting an attempt,
 * toggling MCQ options, picking SCQ options, moving between questions, and finishing into the
 * QuizAnalysisActivity review. Answers live in MainQuizActivity's static answerMap, keyed by
 * question id, each with an answer list, a status and a time. They are checked against the
 * backend's single attempt, whose "responses" maps question ids to option ids. Network loss is
 * simulated by clearing the ConnectivityManager's active network, and an "expired" token in Prefs
 * makes backend calls fail. A question-of-the-day start also adds a daily activity record.
 */
package com.talnenia.connect

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.analysis.fragments.QuestionMCQReviewFragment
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.quiz.MainQuizActivity
import com.talnenia.connect.views.quiz.QuizMcqFragment
import com.talnenia.connect.views.quiz.QuizScqFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

class QuizTest : AppTest() {
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun startQuiz(qod: Boolean = false): MainQuizActivity {
        signIn()
        val intent = Intent(context, MainQuizActivity::class.java).putExtra("quizid", "q1")
        // The question-of-the-day extras carry the course id that later appears in the daily
        // activity record.
        if (qod) intent.putExtra(Constants.IS_QOD, true).putExtra("qodcourse", "course-7")
        val quiz = start(MainQuizActivity::class.java, intent)
        // The activity is usable once a question fragment sits in flQuiz; every helper below reads
        // that fragment.
        waitFor { fragment(quiz) != null }
        return quiz
    }

    private fun fragment(quiz: MainQuizActivity) = quiz.supportFragmentManager.findFragmentById(R.id.flQuiz)

    private fun options(quiz: MainQuizActivity) = rows(fragment(quiz)!!.requireView().findViewById(R.id.questionsRecyclerView))

    /**
     * Taps the given option rows of the shown question, in order.
     */
    private fun tap(quiz: MainQuizActivity, vararg positions: Int) = positions.forEach { options(quiz)[it].performClick() }

    /**
     * answerMap is static state shared by the activity and its question fragments, so it is read
     * directly.
     */
    private fun answer(id: String) = MainQuizActivity.answerMap[id]

    /**
     * A selection shows as the option WebView's background colour, which is read through
     * Robolectric's shadow.
     */
    private fun shade(row: View) = shadowOf(row.findViewById<WebView>(R.id.wvOption)).backgroundColor

    /**
     * single() requires exactly one attempt in the backend and throws otherwise.
     */
    private fun attempt(): JsonObject = backend.list("attempts").single().asJsonObject

    /**
     * Gives null when the question has no stored response, which is distinct from an emptied
     * answer stored as an empty list.
     */
    private fun stored(question: String) = attempt().getAsJsonObject("responses").getAsJsonArray(question)?.map { it.asString }

    private fun press(quiz: MainQuizActivity, button: Int) = quiz.findViewById<View>(button).performClick()

    private fun setNetwork(up: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Going down clears the shadow's active network.
        shadowOf(cm).setActiveNetworkInfo(if (up) cm.activeNetworkInfo else null)
    }

    @Test
    fun startingAQuizStartsAnAttemptAndShowsTheFirstQuestion() {
        val quiz = startQuiz()
        val utils = GlobalContext.get().get<Utils>()
        // The Koin-held Utils records the current quiz and the attempt id the backend created.
        assertEquals("q1", utils.currentQuizId)
        assertEquals(attempt().get("attemptId").asString, utils.currentAttemptId)
        assertEquals(listOf("qq1", "qq2", "qq3"), MainQuizActivity.qIdList)
        // Only qq3 has a passage, stored through Hawk under "passagequestion".
        assertEquals(hashMapOf("qq3" to "<p>A car starts from rest and speeds up uniformly to 20 m/s in 10 s.</p>"), Hawk.get<HashMap<String, String>>("passagequestion"))
        val first = fragment(quiz) as QuizMcqFragment
        // QUENO counts from 1.
        assertEquals(1, first.requireArguments().getInt("QUENO"))
        assertEquals("1", first.requireView().findViewById<TextView>(R.id.tvQno).text.toString())
        assertEquals("MCQ", first.requireView().findViewById<TextView>(R.id.tvType).text.toString())
        assertEquals(3, options(quiz).size)
    }

    @Test
    fun mcqTapsToggleEachOptionAndKeepTheOthers() {
        val quiz = startQuiz()
        // MCQ taps add options independently, and a second tap on o11 removes only it.
        tap(quiz, 0, 2)
        assertEquals(listOf("o11", "o13"), answer("qq1")!!.answer)
        assertEquals(ContextCompat.getColor(context, R.color.correct_color), shade(options(quiz)[2]))
        tap(quiz, 0)
        assertEquals(listOf("o13"), answer("qq1")!!.answer)
        assertEquals(ContextCompat.getColor(context, R.color.white), shade(options(quiz)[0]))
        // The passage question shows its passage above
        press(quiz, R.id.btNext)
        press(quiz, R.id.btNext)
        val passage = fragment(quiz)!!.requireView()
        assertEquals(View.VISIBLE, passage.findViewById<View>(R.id.flPassageBody).visibility)
        assertEquals("PASSAGE", passage.findViewById<TextView>(R.id.tvType).text.toString())
        assertEquals("Passage", MainQuizActivity.queType)
        assertEquals(Hawk.get<HashMap<String, String>>("passagequestion")["qq3"], shadowOf(passage.findViewById<WebView>(R.id.wbPassageBody)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun scqTapsPickOneOptionAndATapAgainClearsIt() {
        val quiz = startQuiz()
        press(quiz, R.id.btNext)
        assertTrue(fragment(quiz) is QuizScqFragment)
        // Picking o22 after o21 replaces it, because an SCQ answer holds one option.
        tap(quiz, 0)
        tap(quiz, 1)
        assertEquals(listOf("o22"), answer("qq2")!!.answer)
        assertEquals(ContextCompat.getColor(context, R.color.white), shade(options(quiz)[0]))
        assertEquals(ContextCompat.getColor(context, R.color.correct_color), shade(options(quiz)[1]))
        // Drawn again, as after a scroll, the picked option still shows picked
        val list = fragment(quiz)!!.requireView().findViewById<RecyclerView>(R.id.questionsRecyclerView)
        // Rebinding every row checks that the shading comes from the stored answer and not from
        // leftover view state.
        list.adapter!!.notifyDataSetChanged()
        assertEquals(ContextCompat.getColor(context, R.color.correct_color), shade(options(quiz)[1]))
        tap(quiz, 1)
        assertEquals(listOf<String>(), answer("qq2")!!.answer)
        // A short screen: only the first option is laid out
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 10)
        list.getChildAt(0).performClick()
        assertEquals(listOf("o21"), answer("qq2")!!.answer)
    }

    @Test
    fun nextAndPreviousGiveTheAnswerItsStatusAndStoreIt() {
        val quiz = startQuiz()
        tap(quiz, 1)
        press(quiz, R.id.btNext)
        // Next gives the answered question status 1, stamps a time and saves it to the backend.
        assertEquals(1, answer("qq1")!!.status)
        assertNotNull(answer("qq1")!!.time)
        waitFor { stored("qq1") == listOf("o12") }
        // Answered while the network is down
        setNetwork(false)
        tap(quiz, 2)
        press(quiz, R.id.btPrevious)
        // The answer given offline gets status 2, the same status a refused save gives further
        // below, and Previous still moves back to the MCQ.
        assertEquals(2, answer("qq2")!!.status)
        assertTrue(fragment(quiz) is QuizMcqFragment)
        // An emptied answer
        setNetwork(true)
        tap(quiz, 1)
        press(quiz, R.id.btNext)
        // Emptying an answer gives status 0, and the empty list is still saved.
        assertEquals(0, answer("qq1")!!.status)
        waitFor { stored("qq1") == listOf<String>() }
    }

    /** Answers qq1 right and qq2 wrong (while offline), and finishes on qq3 unanswered. */
    private fun answerAndFinish(quiz: MainQuizActivity) {
        tap(quiz, 0, 2)
        press(quiz, R.id.btNext)
        setNetwork(false)
        tap(quiz, 1)
        press(quiz, R.id.btNext)
        setNetwork(true)
        // Waits until the qq2 response exists, so removing it below cannot race with a late save.
        waitFor { stored("qq2") != null }
        // The answer given offline never reached the backend
        attempt().getAsJsonObject("responses").remove("qq2")
        press(quiz, R.id.btFinish)
        waitFor { quiz.isFinishing }
    }

    @Test
    fun finishSendsTheOfflineAnswersAgainFirstThenOpensTheReview() {
        val quiz = startQuiz()
        answerAndFinish(quiz)
        // qq2's answer is back in the backend, so finishing resent it before ending the attempt.
        assertEquals(listOf("o22"), stored("qq2"))
        assertTrue(attempt().get("finished").asBoolean)
        assertEquals(QuizAnalysisActivity::class.java.name, shadowOf(quiz).nextStartedActivity.component!!.className)
        // An ordinary quiz adds no daily activity.
        assertTrue(backend.list("dailyActivities").isEmpty)
    }

    /** Finishes while the backend refuses the token: the answer isn't saved, then isn't sent again; the third press finishes. */
    private fun finishFailingTwice(quiz: MainQuizActivity, question: String) {
        // The real token is kept so it can be restored before the third press.
        val token = Prefs.getString("token", "")
        Prefs.putString("token", "expired")
        press(quiz, R.id.btFinish)
        waitFor { ShadowToast.getTextOfLatestToast() == "Could not save the answer" }
        // The failed save leaves the answer at status 2, and the quiz stays open.
        assertEquals(2, answer(question)!!.status)
        press(quiz, R.id.btFinish)
        waitFor { ShadowToast.getTextOfLatestToast() == "Could not finish the quiz" }
        Prefs.putString("token", token)
        // With the token restored, the next press ends the attempt.
        press(quiz, R.id.btFinish)
        waitFor { quiz.isFinishing }
        assertTrue(attempt().get("finished").asBoolean)
    }

    @Test
    fun aFailedMcqFinishSaysSoKeepsTheAnswerAndFinishesWhenPressedAgain() {
        val quiz = startQuiz()
        tap(quiz, 1)
        finishFailingTwice(quiz, "qq1")
        // The answer reaches the backend in the end even though the earlier saves were refused.
        assertEquals(listOf("o12"), stored("qq1"))
    }

    @Test
    fun aFailedScqFinishSaysSoKeepsTheAnswerAndFinishesWhenPressedAgain() {
        val quiz = startQuiz()
        press(quiz, R.id.btNext)
        tap(quiz, 0)
        finishFailingTwice(quiz, "qq2")
        assertEquals(listOf("o21"), stored("qq2"))
    }

    @Test
    fun aQuestionOfTheDayStoresTheDailyActivityAndTimeSpent() {
        val quiz = startQuiz(qod = true)
        // -1 is written first, so the 0 read afterwards can only have been written by the finish.
        Prefs.putInt(Constants.QOD_TIME_SPENT, -1)
        answerAndFinish(quiz)
        waitFor { backend.list("dailyActivities").size() == 1 }
        val activity = backend.list("dailyActivities")[0].asJsonObject
        assertEquals("course-7", activity.get("courseId").asString)
        assertEquals(1, activity.get("dailyDoseType").asInt)
        // The date is today in the default time zone, formatted as yyyy-MM-dd.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), activity.get("date").asString)
        assertEquals(0, Prefs.getInt(Constants.QOD_TIME_SPENT, -1))
    }

    @Test
    fun theReviewShowsEachQuestionMarkedWithItsOptionsAndSolution() {
        val quiz = startQuiz()
        answerAndFinish(quiz)
        // Starts the review from the intent that the finish recorded.
        val review = start(QuizAnalysisActivity::class.java, shadowOf(quiz).nextStartedActivity)
        waitFor { review.findViewById<LinearLayout>(R.id.llList).childCount == 3 }
        val pages = review.supportFragmentManager.fragments.filterIsInstance<QuestionMCQReviewFragment>().map { it.requireView() }
        assertEquals(listOf("1", "2", "3"), pages.map { it.findViewById<TextView>(R.id.tv_queNo).text.toString() })
        val marks = pages.map { it.findViewById<BoldTextView>(R.id.marks_awarded) }
        // qq1, answered fully right, earns +2 in one colour; the wrong qq2 and the unanswered qq3
        // get 0 in another.
        assertEquals(listOf("+2", "0", "0"), marks.map { it.text.toString() })
        assertEquals(listOf(Color.parseColor("#44f0a0"), Color.parseColor("#ff7e62"), Color.parseColor("#ff7e62")), marks.map { it.currentTextColor })
        assertEquals(View.VISIBLE, pages[1].findViewById<View>(R.id.solution_textView).visibility)
        // The first option is shaded as correct, the student's second pick in the zero-mark
        // colour, and the third is left white.
        assertEquals(
            listOf(ContextCompat.getColor(context, R.color.correct_color), Color.parseColor("#ff7e62"), ContextCompat.getColor(context, R.color.white)),
            rows(pages[1].findViewById(R.id.mcqReviewRecyclerView)).map { shade(it) }
        )
        // The review stays open after loading.
        assertFalse(review.isFinishing)
    }
}
