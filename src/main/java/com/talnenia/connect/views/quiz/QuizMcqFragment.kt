/*
 * Shows one multiple-choice quiz question and sends the student's choices to the server as they
 * move between questions or finish the quiz. The question body and optional passage load into
 * WebViews, the options fill a RecyclerView, and each tap toggles an option id in a list that the
 * adapter and the activity-wide MainQuizActivity.answerMap both hold. Navigation and finish events
 * arrive over EventBus while the fragment is started; each one stamps a status and a seconds count
 * on the map entry and then calls postResponse. On Finish, answers kept with status 2 are first
 * resubmitted together, and a successful save then leads to the finish call, the analysis screen
 * and closing the quiz activity.
 */
package com.talnenia.connect.views.quiz

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.orhanobut.hawk.Hawk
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
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_quiz_mcq.*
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

/**
 * One instance exists per question; question data and display number come from the arguments
 * bundle, while answers live in static state on MainQuizActivity so that every question page reads
 * and writes the same map.
 */
class QuizMcqFragment : Fragment() {
    private var optOne: Boolean = false
    private var optTwo: Boolean = false
    private var optThree: Boolean = false
    private var optFour: Boolean = false
    /**
     * Option ids currently picked for this question; after a saved answer is restored it is the
     * same list object stored in answerMap, so edits here change that entry too.
     */
    lateinit var ansList: MutableList<String>
    var queNo = 0
    var data = DataItem()
    /**
     * Set in onResume; each response time is measured from the most recent resume, not from when
     * the view was first created.
     */
    var startTym: Long = 0
    var qod_end_tym:Long = 0
    /**
     * Set only by the Finish handler, read in postResponse's success callback to decide whether
     * the finish call follows the save, then cleared.
     */
    var finish = false
    /**
     * Built in onViewCreated with an RxJava2 call adapter, which ListingApiService needs in order
     * to return an Observable.
     */
    lateinit var retrofit: Retrofit
    private val detectHtml: DetectHtml by inject()
    private val utils : Utils by inject()
    private val compositeDisposable = CompositeDisposable()
    private var timeTaken = 1L
    private val quizFetchViewModel : QuizFetchViewModel by inject()
    /**
     * Retrofit interface for resubmitting kept answers during Finish; the token is passed as the
     * Authorization header and the result is an Observable so several calls can be zipped.
     */
    interface ListingApiService {
        @POST("attempt/response/submit")
        fun saveOfflineResponse(@Header("Authorization") header : String,@Body body : ReqStoreQuizAnswer) : Observable<RespStoreQuizAnswer>
    }
    val userService: UserService =
        ApiUtils.getUserService()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_mcq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments must be present; the question has to be Serializable under
        // "quizquestion", and a missing bundle throws here.
        data = arguments!!.getSerializable("quizquestion") as DataItem
        queNo = arguments!!.getInt("QUENO")
        ansList = mutableListOf()
        retrofit = Retrofit.Builder().baseUrl(ApiUtils.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        if (data.questionType != null) {
            tvType.text = data.questionType
            // These statics tell the activity which question is on screen; data.id must be
            // non-null once a type exists.
            MainQuizActivity.queId = data.id!!
            MainQuizActivity.queType = data.questionType!!
        }
        if(data.questionType == "MCQ")
        {
            // isPassage is force-unwrapped, so an MCQ question must carry that flag.
            if(data.isPassage!!)
            {
                flPassageBody.visibility = View.VISIBLE
                // Passage HTML is read from Hawk storage, keyed by question id; only ids found in
                // the map switch the label to PASSAGE and load a passage.
                val passagesmap : HashMap<String,String> = Hawk.get("passagequestion")
                if (passagesmap[data.id] != null) {
                    tvType.text = "PASSAGE"
                    MainQuizActivity.queId = data.id!!
                    MainQuizActivity.queType = "Passage"
                    // HTML passages load as they are; plain text is wrapped into an HTML page by
                    // utils.getHtmlString first, and the same rule applies to the question body
                    // below.
                    if (detectHtml.isHtml(passagesmap[data.id!!]))
                        wbPassageBody.loadDataWithBaseURL(null,
                            passagesmap[data.id!!],
                            "text/html; charset=UTF-8",
                            "UTF-8", null
                        )
                    else
                        wbPassageBody.loadDataWithBaseURL(null, utils.getHtmlString(passagesmap[data.id!!]!!),
                            "text/html; charset=UTF-8",
                            "UTF-8", null
                        )
                }
            }
        }
        val quizAdapter = QuizRecyclerViewAdapter(requireContext(), detectHtml,utils)
        questionsRecyclerView.adapter = quizAdapter
        questionsRecyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // Restores picks made on an earlier visit; the cast keeps the stored list itself rather
        // than a copy.
        if (MainQuizActivity.answerMap[data.id] != null) {
            ansList = MainQuizActivity.answerMap[data.id]!!.answer as MutableList<String>
        }
        // The adapter draws from ansList too, so a row bound again shows the options picked since.
        quizAdapter.setAnsweredQuestionsList(ansList)
        wbQuestion.settings.setDefaultFontSize(17)
        // JavaScript is turned on for the question WebView so that any script in the question HTML
        // can run.
        wbQuestion.settings.javaScriptEnabled = true
        wbQuestion.webViewClient = ViewCreatedWebViewClient()
        // options must be non-null; an empty list leaves the adapter without rows.
        if(data.options!!.isNotEmpty()) {
            quizAdapter.setQuestions(data.options!!)
        }
        tvQno.text = queNo.toString()
        if (detectHtml.isHtml(data.body))
            wbQuestion.loadDataWithBaseURL(
                null,
                data.body,
                "text/html",
                null,
                null
            )
        else
            wbQuestion.loadDataWithBaseURL(
                null,
                utils.getHtmlString(data.body!!),
                "text/html",
                null,
                null
            )
        // A tap toggles the option, and several options may be picked at once. Example: ansList
        // ["a"], tap "b" gives ["a","b"], then tap "a" gives ["b"]. Each tap replaces the map
        // entry with a fresh AnswersType, so its status and time stay unset until a navigation
        // event fills them.
        questionsRecyclerView.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                if (!ansList.contains(quizAdapter.questionList[position].id)) {
                    makeSelection(view.findViewById<WebView>(R.id.wvOption))
                    ansList.add(quizAdapter.questionList[position].id)
                    val answersType = AnswersType()
                    answersType.type = data.questionType
                    answersType.answer = ansList
                    MainQuizActivity.answerMap[data.id] = answersType
                }
                else{
                    makeDeselection(view.findViewById<WebView>(R.id.wvOption))
                    ansList.remove(quizAdapter.questionList[position].id)
                    val answersType = AnswersType()
                    answersType.type = data.questionType
                    answersType.answer = ansList
                    MainQuizActivity.answerMap[data.id] = answersType
                }
                Log.d("quiz_debug", ansList.toString())
            }
        })
    }

    /**
     * Tints the option's WebView and reloads it under a new client; the tint is skipped when the
     * fragment is detached.
     */
    fun makeSelection(webview : WebView){
        if (context != null) {
            webview.setBackgroundColor(ContextCompat.getColor(context!!, R.color.correct_color))
        }
        webview.webViewClient = SelectionWebViewClient()
        webview.reload()
    }
    fun makeDeselection(webView: WebView)
    {
        if (context != null) {
            webView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        }
        webView.webViewClient = DeselectionWebViewClient()
        webView.reload()
    }
    /**
     * Runs on the main thread for every started instance of this fragment. Status rules: 1 when
     * answered and MainQuizActivity.availability is true, 2 when answered but it is false, 0 when
     * nothing is picked. Example: startTym 10,000 ms and now 25,500 ms store a time of 15 seconds,
     * since toSeconds truncates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event : PreviousQueEvent) {
        finish = false
        if (MainQuizActivity.answerMap[data.id] != null) {
            if (MainQuizActivity.answerMap[data.id]!!.answer!!.isNotEmpty()) {
                if(MainQuizActivity.availability)
                    MainQuizActivity.answerMap[data.id]!!.status = 1
                else
                    MainQuizActivity.answerMap[data.id]!!.status = 2
            }
            else{
                MainQuizActivity.answerMap[data.id]!!.status = 0
            }
            MainQuizActivity.answerMap[data.id]!!.time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-startTym)
        }
        // Runs even when this question has no map entry, so an empty options list is still posted.
        postResponse()
    }

    /**
     * Same status and time rules as the PreviousQueEvent handler; only the triggering event
     * differs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event : NextQueEvent) {
        finish = false
        if (MainQuizActivity.answerMap[data.id] != null) {
            if (MainQuizActivity.answerMap[data.id]!!.answer!!.isNotEmpty()) {
                if(MainQuizActivity.availability)
                    MainQuizActivity.answerMap[data.id]!!.status = 1
                else
                    MainQuizActivity.answerMap[data.id]!!.status = 2
            }
            else{
                MainQuizActivity.answerMap[data.id]!!.status = 0
            }
            MainQuizActivity.answerMap[data.id]!!.time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-startTym)
        }
        postResponse()
    }

    /**
     * Builds one resubmit request for each question whose entry has status 2, that is, an answer
     * saved while availability was false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event : FinishEvent) {
        var observableList : MutableList<Observable<RespStoreQuizAnswer>> = mutableListOf()
        for(i in 0 until MainQuizActivity.qIdList.size)
        {
            if(MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]] != null)
            {
                if(MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.status == 2)
                {
                    val finalBearerToken = "Bearer " + Prefs.getString("token", " ")
                    val reqSaveQuiz = ReqStoreQuizAnswer()
                    val options: MutableList<String> = mutableListOf()
                    var answer = ""
                    if (MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.answer != null) {
                        // Numeric answers go as the first list item in the answer string; every
                        // other type sends the whole list as options with an empty answer.
                        if (MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.type == "Numeric")
                            answer = MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.answer!![0]
                        else {
                            options.addAll(MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.answer!!)
                        }
                        reqSaveQuiz.answer = answer
                        reqSaveQuiz.attemptId = utils.currentAttemptId
                        reqSaveQuiz.questionId = MainQuizActivity.qIdList[i]
                        reqSaveQuiz.questionType = MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.type
                        reqSaveQuiz.responseTime = MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.time!!
                        reqSaveQuiz.quizId = utils.currentQuizId
                        reqSaveQuiz.options = options
                    }
                    observableList.add(
                        retrofit.create(ListingApiService::class.java).saveOfflineResponse(finalBearerToken,reqSaveQuiz)
                    )
                }
            }
        }
        // With nothing to resubmit, the quiz finishes straight away through this question's own
        // save.
        if(observableList.isEmpty())
        {
            finish = true
            postResponse()
        }
        else {
            // zip emits only after every request has produced a result. If any request fails, the
            // error consumer says so instead, and finish stays false until Finish is pressed again.
            val zip = Observable
                .zip(observableList, OnMessageZipFunction())
            // The requests run on the io scheduler, and the result is handled on the main thread
            // so the UI calls that follow are safe to make.
            zip.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int) {
                        finish = true
                        postResponse()
                    }
                }, OnMessageErrorConsumer())
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration follows onStart and onStop, so events posted while the fragment is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This fragment treats a menu-visibility change to true as becoming the current page. Every
     * such call replaces the one-second ticker in compositeDisposable, which adds 1 to timeTaken
     * per second until the fragment is destroyed.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        if (menuVisible) {
            compositeDisposable.clear()
            val disposable = Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(aLong: Long?) {
                        timeTaken++
                    }
                })

            compositeDisposable.add(disposable)
        }
        super.setMenuVisibility(menuVisible)
    }

    /**
     * Posts this question's current picks. Options come from answerMap and the answer field stays
     * empty; the response time is recomputed from startTym rather than taken from the map.
     */
    fun postResponse()
    {
        var optionList : MutableList<String> = mutableListOf()
        if(!MainQuizActivity.answerMap.isEmpty()) {
            if (MainQuizActivity.answerMap[data.id] != null) {
                if (MainQuizActivity.answerMap[data.id]!!.answer != null)
                    // The stored list must be an ArrayList at runtime for this cast to succeed.
                    optionList = MainQuizActivity.answerMap[data.id]!!.answer as ArrayList<String>
            }
        }
        val finalBearerToken = "Bearer " + Prefs.getString("token", " ")
        val reqSaveQuiz = ReqStoreQuizAnswer()
        reqSaveQuiz.answer = ""
        reqSaveQuiz.attemptId = utils.currentAttemptId
        reqSaveQuiz.questionId = data.id
        reqSaveQuiz.questionType = data.questionType
        reqSaveQuiz.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-startTym)
        reqSaveQuiz.quizId = utils.currentQuizId
        reqSaveQuiz.options = optionList

        userService.storeQuizAnswer(finalBearerToken,reqSaveQuiz).enqueue(
            object:Callback<RespStoreQuizAnswer>{
                override fun onFailure(call: Call<RespStoreQuizAnswer>, t: Throwable) {
                    Log.i("failed","failed")
                    // A failed save is handed to MainQuizActivity.keepForResend with the question
                    // id and the seconds sent, so it can be sent again later.
                    MainQuizActivity.keepForResend(data.id, reqSaveQuiz.responseTime)
                    utils.showError("Could not save the answer")
                }

                override fun onResponse(
                    call: Call<RespStoreQuizAnswer>,
                    response: Response<RespStoreQuizAnswer>
                ) {
                    if(response.code() == 200)
                    {
                        // The finish call goes out only after this question's save succeeds;
                        // clearing the flag stops a later save from finishing the quiz twice.
                        if(finish)
                        {
                            callFinishApi()
                            finish = false
                        }
                    }
                    else {
                        MainQuizActivity.keepForResend(data.id, reqSaveQuiz.responseTime)
                        utils.showError("Could not save the answer")
                    }
                }

            }
        )
    }

    /**
     * Sends the same fields as postResponse plus type "mobile", telling the server that this
     * attempt is over.
     */
    fun callFinishApi()
    {
        var optionList : MutableList<String> = mutableListOf()
        if(!MainQuizActivity.answerMap.isEmpty()) {
            if (MainQuizActivity.answerMap[data.id] != null) {
                if (MainQuizActivity.answerMap[data.id]!!.answer != null)
                    optionList = MainQuizActivity.answerMap[data.id]!!.answer as ArrayList<String>
            }
        }
        val finalBearerToken = "Bearer " + Prefs.getString("token", " ")
        val reqFinishQuiz = ReqFinishQuiz()
        reqFinishQuiz.answer = ""
        reqFinishQuiz.attemptId = utils.currentAttemptId
        reqFinishQuiz.questionId = data.id
        reqFinishQuiz.questionType = data.questionType
        reqFinishQuiz.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-startTym)
        reqFinishQuiz.quizId = utils.currentQuizId
        reqFinishQuiz.options = optionList
        reqFinishQuiz.type = "mobile"

        userService.finishQuiz(finalBearerToken,reqFinishQuiz).enqueue(
            object:Callback<RespFinishQuiz>{
                override fun onFailure(
                    call: Call<RespFinishQuiz>,
                    t: Throwable
                ) {
                    Log.i("failed","failed")
                    utils.showError("Could not finish the quiz")
                }
                override fun onResponse(
                    call: Call<RespFinishQuiz>,
                    response: Response<RespFinishQuiz>
                ) {
                    if(response.code() == 200)
                    {
                        val bundle =Bundle()
                        bundle.putString("callingactivity","Quiz")
                        Prefs.putString("feedbacktype","quiz")
                        // Whole minutes since MainQuizActivity.qod_start_tym, truncated. Example:
                        // 150,000 ms becomes 2 minutes, which is stored as an Int.
                        qod_end_tym = System.currentTimeMillis()
                        val qod_time_spent = qod_end_tym-MainQuizActivity.qod_start_tym
                        val qod_total_time_spent = TimeUnit.MILLISECONDS.toMinutes(qod_time_spent)
                        Prefs.putInt(Constants.QOD_TIME_SPENT,qod_total_time_spent.toInt())
                        // Daily-activity recording happens only when the IS_QOD preference is set.
                        // The call is fired and not waited on, and its result is ignored.
                        if(Prefs.getBoolean(Constants.IS_QOD,false)) {
                            callStoreDailyActivityApi()
                        }
                        // The analysis screen opens only while the fragment still has a context,
                        // but the quiz activity is finished either way; instance must be non-null
                        // here.
                        context?.let {
                            utils.startNewActivity(
                                it,
                                bundle,
                                QuizAnalysisActivity::class.java
                            )
                        }
                        MainQuizActivity.instance!!.finish()
                    }
                    else utils.showError("Could not finish the quiz")
                }
            }
        )
    }
    /**
     * Reports the daily dose for the course saved under "qodcourse", dated with today's date in
     * the device's default time zone, formatted as yyyy-MM-dd.
     */
    fun callStoreDailyActivityApi() {
        val reqDailyActivity = ReqStoreDailyActivity()

        reqDailyActivity.courseId = Prefs.getString("qodcourse","")
        reqDailyActivity.dailyDoseType = 1
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        reqDailyActivity.date = dateFormat.format(calendar.time)

        val finalBearerToken = "Bearer " + Prefs.getString("token", " ")
        userService.storeDailyActivity(finalBearerToken, reqDailyActivity).enqueue(
            DailyActivityCallback()
        )
    }
    override fun onDestroy() {
        // Stops the one-second ticker started in setMenuVisibility; once disposed, the composite
        // also disposes anything added to it later.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        startTym = System.currentTimeMillis()
    }

    /**
     * A WebViewClient with no overrides, so the question page and any links it opens load inside
     * the WebView; the selection and deselection clients below behave the same way.
     */
    private class ViewCreatedWebViewClient : WebViewClient()

    private class SelectionWebViewClient : WebViewClient()

    private class DeselectionWebViewClient : WebViewClient()

    // Combines the offline submissions; only completion matters to the subscriber
    private class OnMessageZipFunction : Function<Array<Any>, Int> {
        override fun apply(responses: Array<Any>): Int = 1
    }

    /**
     * Inner so it can reach utils; a single failed resubmission sends the whole zip here, and the
     * Finish flow stops.
     */
    private inner class OnMessageErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.i("failed","failed")
            utils.showError("Could not finish the quiz")
        }
    }

    /**
     * Generic so it fits any response type; it logs failures and does nothing with responses.
     */
    private class DailyActivityCallback<T> : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            Log.i("failed","failed")
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
        }
    }
}
