/*
 * Shows one single-choice quiz question and keeps its chosen option in the answer map shared
 * through MainQuizActivity. onViewCreated reads the question from the arguments, renders its body
 * in a WebView and its options in a RecyclerView, and rewrites the map entry on each tap.
 * Previous, next and finish events from the EventBus stamp that entry with a status and a time in
 * seconds, then post the answer to the server. Finishing first resubmits every stored answer with
 * status 2, then posts this answer, then calls the finish endpoint, which opens the analysis
 * screen and closes the quiz activity. startTym must be set by onResume before any event arrives,
 * or the times are measured from zero.
 */
package com.talnenia.connect.views.quiz

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.qod.ReqStoreDailyActivity
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.ReqFinishQuiz
import com.talnenia.connect.model.quiz.ReqStoreQuizAnswer
import com.talnenia.connect.model.quiz.RespFinishQuiz
import com.talnenia.connect.model.quiz.RespStoreQuizAnswer
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FinishEvent
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

class QuizScqFragment : Fragment() {
    /**
     * Holds the option ids picked for this question, at most one. When the map already has an
     * entry, this is that entry's own list, so the adapter, this field and
     * MainQuizActivity.answerMap all see the same object.
     */
    lateinit var ansList: MutableList<String>
    /**
     * Built in onViewCreated and used only to create ListingApiService for resubmissions; the
     * event handlers that use it run only after onStart, which comes after onViewCreated.
     */
    lateinit var retrofit: Retrofit
    /**
     * Retrofit interface returning an RxJava Observable, so the finish handler can zip several
     * resubmissions; userService covers the other calls with callbacks.
     */
    interface ListingApiService {
        @POST("attempt/response/submit")
        fun saveOfflineResponse(
            @Header("Authorization") token: String,
            @Body body: ReqStoreQuizAnswer
        ): Observable<RespStoreQuizAnswer>

    }
    /**
     * Set when the finish call succeeds and used with MainQuizActivity.qod_start_tym to get the
     * minutes spent.
     */
    var qod_end_tym: Long = 0
    private var optOne = false
    private var optTwo = false
    private var optThree = false
    private var optFour = false
    /**
     * Reset by onResume to the current time; each response time is the whole seconds since then.
     */
    var startTym: Long = 0
    val userService: UserService = ApiUtils.getUserService()
    /**
     * Set by the finish handler so the next successful postResponse goes on to callFinishApi;
     * cleared once that call is made.
     */
    var finish = false
    /**
     * Replaced from the fragment arguments in onViewCreated, so a value given through setData
     * before then does not last.
     */
    private var data: DataItem = DataItem()
    var queNo: Int = 0
    /**
     * Retrieve injected DetectHtml
     */
    private val detectHtml: DetectHtml by inject()
    /**
     * Retrieve injected Utils
     */
    private val utils: Utils by inject()
    private val compositeDisposable = CompositeDisposable()
    private var timeTaken = 1L
    /**
     * Retrieve injected QuizFetchViewModel
     */
    private val quizFetchViewModel: QuizFetchViewModel by inject()

    fun getData(): DataItem {
        return data
    }

    fun setData(data: DataItem) {
        this.data = data
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_mcq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments are required; a missing bundle throws here.
        data = arguments!!.getSerializable("quizquestion") as DataItem
        queNo = arguments!!.getInt("QUENO")

        ansList = ArrayList()

        retrofit = Retrofit.Builder()
            .baseUrl(ApiUtils.baseUrl)
            .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            ).build()

        val quizAdapter = QuizRecyclerViewAdapter(requireContext(), detectHtml, utils)

        val recyclerView: RecyclerView = requireView().findViewById(R.id.questionsRecyclerView)
        recyclerView.adapter = quizAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // Publishes the shown question's id and type on MainQuizActivity; the id and type must not
        // be null or this throws.
        MainQuizActivity.queId = data.id!!
        MainQuizActivity.queType = data.questionType!!

        if (MainQuizActivity.answerMap[data.id] != null) {
            ansList = MainQuizActivity.answerMap[data.id]!!.answer as MutableList<String>
        }
        // The adapter draws from ansList too, so a row bound again shows the options picked since.
        quizAdapter.setAnsweredQuestionsList(ansList)

        val webView = requireView().findViewById<WebView>(R.id.wbQuestion)
        webView.settings.defaultFontSize = 17
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }

        val tvQno: TextView = requireView().findViewById(R.id.tvQno)
        tvQno.text = queNo.toString()

        if (data.questionType != null) {
            val tvType: TextView = requireView().findViewById(R.id.tvType)
            tvType.text = data.questionType!!
        }

        // A body that is already HTML loads as it is; plain text is first wrapped by
        // utils.getHtmlString. Both load with no base URL.
        if (detectHtml.isHtml(data.body)) {
            webView.loadDataWithBaseURL(null, data.body, "text/html", null, null)
        } else {
            webView.loadDataWithBaseURL(
                null,
                utils.getHtmlString(data.body!!),
                "text/html",
                null,
                null
            )
        }

        // options must not be null; an empty list leaves the adapter with no rows.
        if (data.options!!.isNotEmpty()) {
            quizAdapter.setQuestions(data.options!!)
        }

        // Single choice. Example: options A, B, C with A picked, then C tapped: C is highlighted,
        // every other row that has a view is cleared, and ansList goes from [A] to [C]. Tapping
        // the picked option again clears it and leaves the list empty.
        recyclerView.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                if (!ansList.contains(quizAdapter.questionList[position].id)) {
                    for (item in 0 until quizAdapter.itemCount) {
                        if (item == position) {
                            val optionView: WebView = view.findViewById(R.id.wvOption)
                            makeSelection(optionView)
                        } else {
                            // A row off the screen has no view; it is drawn cleared when it comes
                            // back.
                            val optionView = requireView().findViewById<RecyclerView>(R.id.questionsRecyclerView)
                                .findViewHolderForAdapterPosition(item)?.itemView?.findViewById<WebView>(R.id.wvOption)
                            optionView?.let { makeDeselection(it) }

                        }
                    }
                    ansList.clear()
                    ansList.add(quizAdapter.questionList[position].id)
                    // A fresh AnswersType replaces any earlier entry, so status and time start at
                    // their defaults until the next navigation event sets them.
                    val answersType = AnswersType()
                    answersType.type = data.questionType
                    answersType.answer = ansList

                    MainQuizActivity.answerMap[data.id] = answersType

                } else {
                    val optionView: WebView = view.findViewById(R.id.wvOption)
                    makeDeselection(optionView)
                    ansList.clear()
                    ansList.remove(quizAdapter.questionList[position].id)
                    val answersType = AnswersType()
                    answersType.type = data.questionType
                    answersType.answer = ansList
                    MainQuizActivity.answerMap[data.id] = answersType
                }
                Log.d("quizlog", ansList.toString())
            }
        })
    }

    /**
     * Paints the option WebView in the selected colour and reloads it so the new background is
     * drawn; the empty client replaces any earlier one.
     */
    fun makeSelection(webview: WebView) {
        if (context != null) {
            webview.setBackgroundColor(ContextCompat.getColor(context!!, R.color.correct_color))
        }
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        webview.reload()
    }

    /**
     * Same as makeSelection but paints the option white.
     */
    fun makeDeselection(webView: WebView) {
        if (context != null) {
            webView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        webView.reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PreviousQueEvent) {
        if (MainQuizActivity.answerMap[data.id] != null) {
            if (MainQuizActivity.answerMap[data.id]!!.answer!!.isNotEmpty()) {
                if (MainQuizActivity.availability) {
                    MainQuizActivity.answerMap[data.id]!!.status = 1
                } else {
                    MainQuizActivity.answerMap[data.id]!!.status = 2
                }
            } else {
                MainQuizActivity.answerMap[data.id]!!.status = 0
            }
            MainQuizActivity.answerMap[data.id]!!.time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
        }
        postResponse()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NextQueEvent) {
        if (MainQuizActivity.answerMap[data.id] != null) {
            if (MainQuizActivity.answerMap[data.id]!!.answer!!.isNotEmpty()) {
                if (MainQuizActivity.availability) {
                    MainQuizActivity.answerMap[data.id]!!.status = 1
                } else {
                    MainQuizActivity.answerMap[data.id]!!.status = 2
                }
            } else {
                MainQuizActivity.answerMap[data.id]!!.status = 0
            }
            MainQuizActivity.answerMap[data.id]!!.time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
        }
        postResponse()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FinishEvent) {
        val observableList: MutableList<Observable<RespStoreQuizAnswer>> = ArrayList()

        // Answers with status 2 were stored while unavailable and are resubmitted before finishing
        for (i in 0..MainQuizActivity.qIdList.size - 1) {
            if (MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]] != null) {
                val answersType = MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!
                if (answersType.status != null) {
                    if (answersType.status == 2) {
                        // A missing token gives a single space after the Bearer prefix.
                        val finalBearerToken = "Bearer " + Prefs.getString("token", " ")
                        val reqStoreQuizAnswer = ReqStoreQuizAnswer()
                        var ans: String? = ""
                        val ansList: MutableList<String> = ArrayList()


                        if (answersType.answer != null) {

                            // A Numeric answer goes in answer as its first value; any other type
                            // sends its values as options and leaves answer as an empty string.
                            if (answersType.type == "Numeric") {
                                ans = answersType.answer!![0]
                            } else {
                                ansList.addAll(answersType.answer!!)
                            }
                            reqStoreQuizAnswer.answer = ans
                            reqStoreQuizAnswer.attemptId = utils.getCurrentAttemptId()
                            reqStoreQuizAnswer.questionId = MainQuizActivity.qIdList[i]
                            reqStoreQuizAnswer.questionType = answersType.type
                            // time must have been set by a navigation event, or this throws.
                            reqStoreQuizAnswer.responseTime = answersType.time!!
                            reqStoreQuizAnswer.quizId = utils.getCurrentQuizId()
                            reqStoreQuizAnswer.options = ansList

                        }

                        observableList.add(
                            retrofit.create(ListingApiService::class.java).saveOfflineResponse(finalBearerToken, reqStoreQuizAnswer)
                        )
                    }
                }
            }
        }

        // With nothing to resubmit, this question's answer is posted straight away and the finish
        // call follows if that post succeeds.
        if (observableList.isEmpty()) {
            finish = true
            postResponse()
        } else {
            // zip emits once every resubmission has produced a response. The emitted count is
            // ignored. If any request errors, the error handler says so instead, and finish stays
            // false until Finish is pressed again.
            Observable.zip(
                observableList,
                object : Function<Array<Any?>, Int?> {
                @Throws(Exception::class)
                override fun apply(t: Array<Any?>): Int {
                    return t.size
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    finish = true
                    postResponse()
                }) {
                    utils.showError("Could not finish the quiz")
                }
        }

    }

    /**
     * EventBus delivers the previous, next and finish events to this fragment only between onStart
     * and onStop.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun setMenuVisibility(visible: Boolean) {
        if (visible) {
            // Each call with visible set to true replaces the one-second interval that adds to
            // timeTaken on the main thread; onDestroy stops it.
            compositeDisposable.clear()
            compositeDisposable.add(
                Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        timeTaken++
                    })
        }
        super.setMenuVisibility(visible)
    }

    /**
     * Sends this question's current options with answer left empty. On an HTTP 200, if finish is
     * set, the finish call runs and the flag is cleared. Any other code or a network failure hands
     * the question id and response time to MainQuizActivity.keepForResend and shows an error.
     */
    fun postResponse() {

        var ansList: ArrayList<String> = ArrayList()

        // Without a stored entry, or with a null answer, an empty options list is sent.
        if (MainQuizActivity.answerMap.isNotEmpty() && MainQuizActivity.answerMap[data.id] != null) {

            if (MainQuizActivity.answerMap[data.id]!!.answer != null) {
                ansList = MainQuizActivity.answerMap[data.id]!!.answer as ArrayList<String>
            }
        }

        val finalBearerToken = "Bearer " + Prefs.getString("token", " ")
        val reqStoreQuizAnswer = ReqStoreQuizAnswer()

        reqStoreQuizAnswer.answer = ""
        reqStoreQuizAnswer.attemptId = utils.getCurrentAttemptId()
        reqStoreQuizAnswer.questionId = data.id
        reqStoreQuizAnswer.questionType = data.questionType
        // Computed again here, so it can differ by a second from the time stored in the map by the
        // event handler.
        reqStoreQuizAnswer.responseTime =
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
        reqStoreQuizAnswer.quizId = utils.getCurrentQuizId()
        reqStoreQuizAnswer.options = ansList

        userService.storeQuizAnswer(finalBearerToken, reqStoreQuizAnswer).enqueue(object :
            Callback<RespStoreQuizAnswer> {
            override fun onResponse(
                call: Call<RespStoreQuizAnswer>,
                response: Response<RespStoreQuizAnswer>
            ) {
                if (response.code() == 200) {
                    if (finish) {
                        callFinishApi()
                        finish = false
                    }
                } else {
                    // Passes the time taken from the request, so the value kept matches what was
                    // just sent.
                    MainQuizActivity.keepForResend(data.id, reqStoreQuizAnswer.responseTime)
                    utils.showError("Could not save the answer")
                }
            }

            override fun onFailure(call: Call<RespStoreQuizAnswer>, t: Throwable) {
                Log.i("failed", "failed")
                MainQuizActivity.keepForResend(data.id, reqStoreQuizAnswer.responseTime)
                utils.showError("Could not save the answer")
            }
        })
    }

    /**
     * Sends the final answer of this question with the finish request, built like postResponse's
     * request plus the type mobile. Only an HTTP 200 moves on; anything else shows an error and
     * the quiz stays open.
     */
    fun callFinishApi() {

        var ansList: ArrayList<String> = ArrayList()

        if (MainQuizActivity.answerMap.isNotEmpty() && MainQuizActivity.answerMap[data.id] != null) {

            if (MainQuizActivity.answerMap[data.id]!!.answer != null) {
                ansList = MainQuizActivity.answerMap[data.id]!!.answer as ArrayList<String>
            }
        }

        val finalBearerToken = "Bearer " + Prefs.getString("token", " ")
        val reqFinishQuiz = ReqFinishQuiz()

        reqFinishQuiz.answer = ""
        reqFinishQuiz.attemptId = utils.getCurrentAttemptId()
        reqFinishQuiz.questionId = data.id
        reqFinishQuiz.questionType = data.questionType
        reqFinishQuiz.responseTime =
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
        reqFinishQuiz.quizId = utils.getCurrentQuizId()
        reqFinishQuiz.options = ansList
        reqFinishQuiz.type = "mobile"


        userService.finishQuiz(finalBearerToken, reqFinishQuiz).enqueue(object :
            Callback<RespFinishQuiz> {
            override fun onResponse(
                call: Call<RespFinishQuiz>,
                response: Response<RespFinishQuiz>
            ) {
                if (response.code() == 200) {
                    val bundle = Bundle()
                    bundle.putString("callingactivity", "Quiz")
                    Prefs.putString("feedbacktype", "quiz")
                    // Minutes are truncated: 150,000 ms between start and end stores 2.
                    qod_end_tym = System.currentTimeMillis()
                    Prefs.putInt(
                        Constants.QOD_TIME_SPENT,
                        TimeUnit.MILLISECONDS.toMinutes(qod_end_tym - MainQuizActivity.qod_start_tym)
                            .toInt()
                    )
                    // The daily activity is only recorded when the stored flag says this quiz is a
                    // question of the day; that call runs in the background and does not hold up
                    // the screen change below.
                    if (Prefs.getBoolean(Constants.IS_QOD, false)) {
                        callStoreDailyActivityApi()
                    }
                    // A detached fragment skips opening the analysis screen, but the quiz activity
                    // is still finished; getInstance must not return null here.
                    if (context != null) {
                        utils.startNewActivity(
                            context!!,
                            bundle,
                            QuizAnalysisActivity::class.java
                        )
                    }
                    MainQuizActivity.getInstance()!!.finish()
                } else {
                    utils.showError("Could not finish the quiz")
                }
            }

            override fun onFailure(call: Call<RespFinishQuiz>, t: Throwable) {
                Log.i("failed", "failed")
                utils.showError("Could not finish the quiz")
            }

        })
    }

    /**
     * Records the day's activity for the course stored under qodcourse, dated with today's date in
     * the device's time zone as year-month-day. The callback ignores both success and failure, so
     * nothing is retried or shown.
     */
    fun callStoreDailyActivityApi() {
        fun <T> callStoreDailyActivityCallback(): Callback<T> = object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
            }
        }

        val storeDailyActivity = ReqStoreDailyActivity()
        storeDailyActivity.courseId = Prefs.getString("qodcourse", "")
        storeDailyActivity.dailyDoseType = 1
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd")

        storeDailyActivity.date = sdf.format(cal.time)

        val finalBearerToken = "Bearer " + Prefs.getString("token", " ")

        userService.storeDailyActivity(finalBearerToken, storeDailyActivity)
            .enqueue(callStoreDailyActivityCallback())
    }

    /**
     * Disposing stops the interval started in setMenuVisibility; a disposed CompositeDisposable
     * also disposes anything added later.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Each resume restarts the clock, so time spent before the fragment was paused is not
        // counted in later response times.
        startTym = System.currentTimeMillis()
    }
}
