/*
 * Shows each option of a quiz question as an HTML page in a WebView row. A row is tinted when the
 * option's id is among the answered ids. Callers set the options and the answered ids separately,
 * and each setter redraws the whole list. A touch on the page is passed to the row's own click, so
 * a row click listener attached elsewhere still receives it.
 */
package com.talnenia.connect.views.quiz

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.model.quiz.OptionsItem
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils

/** The options of a quiz question, each in a WebView; the answered ones show selected. */
class QuizRecyclerViewAdapter(val context: Context, val detectHtml: DetectHtml, val utils: Utils) :
    RecyclerView.Adapter<QuizRecyclerViewAdapter.ViewHolder>() {

    var questionList: List<OptionsItem> = listOf()
    private var answered: List<String> = listOf()

    fun setQuestions(options: List<OptionsItem>) {
        questionList = options
        notifyDataSetChanged()
    }

    /**
     * The list is kept by reference, so the caller's later changes to it show up at the next bind.
     */
    fun setAnsweredQuestionsList(answers: MutableList<String>) {
        answered = answers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_option_row, parent, false))

    override fun getItemCount() = questionList.size

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = questionList[position]
        val body = option.body ?: ""
        // Bodies the detector accepts as HTML load as they are, and the rest pass through
        // utils.getHtmlString first. A null body loads as an empty string.
        holder.wvOption.loadDataWithBaseURL(null, if (detectHtml.isHtml(body)) body else utils.getHtmlString(body), "text/html", null, null)
        holder.wvOption.setBackgroundColor(
            ContextCompat.getColor(context, if (answered.contains(option.id)) R.color.correct_color else R.color.white)
        )
        // A tap on the option's page counts as a tap on its row
        holder.wvOption.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) holder.itemView.performClick()
            // Returning true consumes every touch, so the WebView never handles touches itself.
            // The row click fires once per gesture, on finger up.
            true
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wvOption: WebView = itemView.findViewById(R.id.wvOption)
    }
}
