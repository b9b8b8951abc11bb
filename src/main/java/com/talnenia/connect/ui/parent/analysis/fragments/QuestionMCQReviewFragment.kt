/*
 * Shows a read-only review of one answered multiple-choice question. The companion newInstance
 * packs the question, its position and a last-element flag into the fragment arguments, and
 * onViewCreated reads them back. It colours and formats the awarded marks and renders the question
 * body and solution in WebViews. It then hands the options, the ids of the correct options and the
 * user's responses to the adapter that lists the options.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.ui.parent.adapter.QuestionMCQReviewAdapter
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class QuestionMCQReviewFragment : Fragment() {

    /**
     * Assigned only in onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var question_data: QuestionS
    /**
     * Both helpers are injected lazily by Koin, resolved on first access, and shared with the
     * options adapter.
     */
    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_mcq_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fragment not created by newInstance has no arguments, and the !! throws here.
        question_data = arguments!!.getSerializable(QUESTION) as QuestionS

        // Shows the position exactly as passed to newInstance, with no offset added.
        requireView().findViewById<TextView>(R.id.tv_queNo).text =
                arguments!!.getInt("no").toString()

        // The colour follows isCorrect, not the sign of marks, so a correct answer worth 0 marks
        // still gets the first colour.
        if (question_data.isCorrect)
            requireView().findViewById<BoldTextView>(R.id.marks_awarded)
                .setTextColor(Color.parseColor("#44f0a0"))
        else
            requireView().findViewById<BoldTextView>(R.id.marks_awarded)
                .setTextColor(Color.parseColor("#ff7e62"))

        // Positive values get a "+" prefix: 2 shows "+2" and 1 shows "+1", while 0 shows "0". A
        // negative mark keeps its own minus sign.
        if (question_data.marks > 0) {
            requireView().findViewById<BoldTextView>(R.id.marks_awarded).text =
                    "+" + question_data.marks.toString()
        } else {
            requireView().findViewById<BoldTextView>(R.id.marks_awarded).text =
                    question_data.marks.toString()
        }

        val rightAns = ArrayList<String>()

        // Settings are applied before any content is loaded into this WebView.
        requireView().findViewById<WebView>(R.id.question_html).settings.defaultFontSize = 17
        requireView().findViewById<WebView>(R.id.question_html).settings.javaScriptEnabled = true

        // The override only calls super, so page loading behaves as in a plain WebViewClient, and
        // links open inside the WebView instead of being handed to another app.
        requireView().findViewById<WebView>(R.id.question_html).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }
        }


        // Collects the ids of options flagged correct; options A (correct), B, C (correct) give
        // the ids of A and C.
        for (option in question_data.options) {
            if (option.correct)
                rightAns.add(option.id)
        }

        // Copies the responses into a fresh list before passing them to the adapter.
        val userSelected = ArrayList<String>()

        for (i in question_data.responses) {
            userSelected.add(i)
        }

        val mcqRvadapter = QuestionMCQReviewAdapter(requireContext(), detectHtml, utils)

        val recycler = requireView().findViewById<RecyclerView>(R.id.mcqReviewRecyclerView)
        recycler.adapter = mcqRvadapter
        recycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Bodies detected as HTML load as they are; plain text is first wrapped by
        // utils.getHtmlString. The base URL, encoding and history URL are all null.
        if (detectHtml.isHtml(question_data.body)) {
            requireView().findViewById<WebView>(R.id.question_html).loadDataWithBaseURL(
                null, question_data.body, "text/html", null, null
            )
        } else {
            requireView().findViewById<WebView>(R.id.question_html).loadDataWithBaseURL(
                null, utils.getHtmlString(question_data.body), "text/html", null, null
            )
        }

        // All three lists reach the adapter only after it is attached to the RecyclerView.
        mcqRvadapter.setOptions(question_data.options)
        mcqRvadapter.setRightAnswers(rightAns)
        mcqRvadapter.setUserSelectedAnswers(userSelected)

        // The solution label is always shown, and the solution loads as HTML without the isHtml
        // check used for the body.
        requireView().findViewById<RegularTextView>(R.id.solution_textView).visibility = View.VISIBLE

        requireView().findViewById<WebView>(R.id.load_answer).loadDataWithBaseURL(
                null, question_data.solution, "text/html", null, null
        )

        // Consume all touches so the review screen stays read-only
        requireView().findViewById<LinearLayout>(R.id.outer).setOnTouchListener { _, _ -> true }
    }

    companion object {

        /**
         * These argument keys, along with the literal keys "no" and "last_element", must match the
         * keys read in onViewCreated.
         */
        private const val QUESTION = "question_key"
        fun newInstance(question: QuestionS, position: Int, lastElement: Boolean): QuestionMCQReviewFragment {
            val args = Bundle()
            args.putSerializable(QUESTION, question)
            args.putInt("no", position)
            args.putBoolean("last_element", lastElement)
            val fragment = QuestionMCQReviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own, so all four
     * paddings are saved first and restored afterwards.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop

        v.setBackgroundResource(backgroundResId)

        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

}
