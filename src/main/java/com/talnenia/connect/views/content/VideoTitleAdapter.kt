/*
 * Binds each RespVideoDetails to a row holding its title and one TextView per lecture, and keeps
 * the chosen title in selected. A lecture click updates selected, redraws that row and passes both
 * positions to the listener.
 */
package com.talnenia.connect.views.content

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.model.liveclasses.RespVideoDetails

/** A row per title with its lectures; the title of the lecture last picked is highlighted. */
class VideoTitleAdapter(
    val context: Context,
    val list: List<RespVideoDetails>,
    val listener: VideoListClickListener
) : RecyclerView.Adapter<VideoTitleAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first title is highlighted before any pick.
     */
    var selected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_title_row, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = list[position].title
        holder.tvTitle.setBackgroundColor(
            if (position == selected) context.resources.getColor(R.color.content_text_color) else Color.TRANSPARENT
        )
        // Holders are reused, so the old lecture rows are removed before this title's rows are
        // added; a null lectures list adds no rows.
        holder.llLectures.removeAllViews()
        list[position].lectures.orEmpty().forEachIndexed { index, lecture ->
            val row = LayoutInflater.from(context).inflate(R.layout.text_row, holder.llLectures, false) as TextView
            row.text = lecture.name
            row.setOnClickListener {
                selected = position
                notifyItemChanged(position)
                // For example, the third lecture under the second title calls click(1, 2).
                listener.click(position, index)
            }
            holder.llLectures.addView(row)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val llLectures: LinearLayout = itemView.findViewById(R.id.llLectures)
    }
}
