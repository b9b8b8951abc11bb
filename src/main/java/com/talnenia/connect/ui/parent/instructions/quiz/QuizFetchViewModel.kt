/*
 * Fetches one quiz's questions with the saved token and exposes them as LiveData, which
 * MainQuizActivity observes after it starts an attempt.
 */
package com.talnenia.connect.ui.parent.instructions.quiz

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Loads a quiz's questions from the backend. */
class QuizFetchViewModel : ViewModel() {
    private val questions = MutableLiveData<List<DataItem>>()
    private val error = MutableLiveData<String>()

    fun questions(): LiveData<List<DataItem>> = questions

    fun questionsError(): LiveData<String> = error

    fun fetchQuestions(quizId: String) {
        val token = "Bearer " + Prefs.getString("token", " ")
        ApiUtils.getUserService().fetchQuizQuestions(token, quizId).enqueue(object : Callback<List<DataItem>> {
            override fun onResponse(call: Call<List<DataItem>>, response: Response<List<DataItem>>) {
                // A 200 posts the body to questions; any other code posts a fixed message to the
                // error LiveData, which MainQuizActivity shows as a toast.
                if (response.code() == 200) questions.value = response.body() else error.value = "Could not load the quiz"
            }

            override fun onFailure(call: Call<List<DataItem>>, t: Throwable) {
                // Network failures add the exception's message to the text.
                error.value = "Could not load the quiz: " + t.message
            }
        })
    }
}
