/*
 * Shows each option of one reviewed question in a WebView row and colors the row from two id lists
 * that are set apart from the options. Each setter replaces its own list and calls
 * notifyDataSetChanged, so the three lists may arrive in any order and the rows rebind every time.
 */
package com.talnenia.connect.ui.parent.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.model.quiz.OptionsItem
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils

/** A reviewed question's options: right ones in green, wrong picks in red, the rest white. */
class QuestionMCQReviewAdapter(val context: Context, val detectHtml: DetectHtml, val utils: Utils) :
    RecyclerView.Adapter<QuestionMCQReviewAdapter.ViewHolder>() {

    private var options: List<OptionsItem> = listOf()
    private var rightAnswers: List<String> = listOf()
    private var userSelected: List<String> = listOf()

    fun setOptions(options: List<OptionsItem>) {
        this.options = options
        notifyDataSetChanged()
    }

    fun setRightAnswers(rightAnswers: ArrayList<String>) {
        this.rightAnswers = rightAnswers
        notifyDataSetChanged()
    }

    fun setUserSelectedAnswers(userSelected: ArrayList<String>) {
        this.userSelected = userSelected
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_option_row, parent, false))

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        val body = option.body ?: ""
        // A body that contains a tag is loaded as it is, plain text is first wrapped by
        // Utils.getHtmlString, and a null body loads as empty.
        holder.wvOption.loadDataWithBaseURL(null, if (detectHtml.isHtml(body)) body else utils.getHtmlString(body), "text/html", null, null)
        holder.wvOption.setBackgroundColor(
            when {
                rightAnswers.contains(option.id) -> ContextCompat.getColor(context, R.color.correct_color)
                userSelected.contains(option.id) -> Color.parseColor("#ff7e62")
                else -> ContextCompat.getColor(context, R.color.white)
            }
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wvOption: WebView = itemView.findViewById(R.id.wvOption)
    }
}
