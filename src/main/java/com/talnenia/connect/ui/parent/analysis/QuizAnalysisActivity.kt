/*
 * Fetches the review of the attempt whose id Utils keeps in Prefs, which MainQuizActivity stores
 * when it starts an attempt. It then adds one QuestionMCQReviewFragment per returned question in a
 * single transaction. super.onCreate in TitledActivity sets the layout, so llList can be found
 * inside the callback.
 */
package com.talnenia.connect.ui.parent.analysis

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.analysis.fragments.QuestionMCQReviewFragment
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.TitledActivity
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The review of the attempt just finished: a QuestionMCQReviewFragment per question. */
class QuizAnalysisActivity : TitledActivity("Quiz Review", R.layout.activity_quiz_analysis) {

    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val token = "Bearer " + Prefs.getString("token", " ")
        ApiUtils.getUserService().fetchAttemptReview(token, utils.currentAttemptId).enqueue(object : Callback<List<QuestionS>> {
            override fun onResponse(call: Call<List<QuestionS>>, response: Response<List<QuestionS>>) {
                if (response.code() != 200) {
                    utils.showError("Could not load the review")
                    return
                }
                val questions = response.body().orEmpty()
                val llList = findViewById<LinearLayout>(R.id.llList)
                val transaction = supportFragmentManager.beginTransaction()
                // Each fragment needs its own container with a fresh id, and the container is
                // added to llList before the commit so the fragment manager can find it. With
                // three questions the fragments get the numbers 1, 2 and 3, and only the third
                // gets true as its last flag.
                questions.forEachIndexed { index, question ->
                    val container = FrameLayout(this@QuizAnalysisActivity)
                    container.id = View.generateViewId()
                    llList.addView(container)
                    transaction.add(container.id, QuestionMCQReviewFragment.newInstance(question, index + 1, index == questions.size - 1))
                }
                // commitNow runs the adds at once; an empty list commits nothing.
                transaction.commitNow()
            }

            override fun onFailure(call: Call<List<QuestionS>>, t: Throwable) {
                utils.showError("Could not load the review")
            }
        })
    }
}
