/*
 * Binds a read-only list of Doubt items into rows of the admin_doubts_adapter layout. Each row
 * gets a background that alternates by position, an answer count, a timestamp from created_at, the
 * asker's avatar and name, an optional doubt image, a description and a subject label. Tapping a
 * row opens DoubtsReplyActivity with the doubt's id. The adapter never changes its list;
 * AdminDoubtsActivity swaps in a whole new adapter when data changes.
 */
package com.talnenia.connect.admin.views.doubts

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.connect.talnenia.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.views.doubt.DoubtsReplyActivity

import kotlinx.android.synthetic.main.admin_doubts_adapter.view.*

class AdminDoubtsAdapter (val context: Context, val list: List<Doubt>) : RecyclerView.Adapter<AdminDoubtsAdapter.ViewHolder>() {
    // Holds each row's views as fields, so they are looked up once per inflated row instead of on
    // every bind.
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val rlDoubtDetail = itemView.rlDoubtDetail

        val doubtTextLayout = itemView.doubtTextLayout
        val imgUserImageOne = itemView.imgUserImageOne
        val tvUserNameOne = itemView.tvUserNameOne
        val tvQueAskedOne = itemView.tvQueAskedOne

        val doubtsImgLayout = itemView.doubtsImgLayout
        val imgUserImageTwo = itemView.imgUserImageTwo
        val tvUserNameTwo = itemView.tvUserNameTwo
        val imgDoubt = itemView.imgDoubt
        val tvQueAskedTwo = itemView.tvQueAskedTwo

        val tvReplyCount = itemView.tvReplyCount
        val timestamp = itemView.timestamp
        val tvSubject = itemView.tvSubject
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemLayout = LayoutInflater.from(context).inflate(R.layout.admin_doubts_adapter, parent, false)
        return ViewHolder(itemLayout)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Even positions take the first colour and odd positions the second, so rows 0 and 2 match
        // and rows 1 and 3 match. Both branches set a colour because recycled rows keep the old
        // one.
        if(position%2 == 0) {
            holder.rlDoubtDetail.setBackgroundColor(Color.parseColor("#1e2532"))
        } else {
            holder.rlDoubtDetail.setBackgroundColor(Color.parseColor("#171d28"))
        }

        // There is no singular form, so a count of 1 gives "1 Answers" and a count of 3 gives "3
        // Answers".
        holder.tvReplyCount.text = list.get(position).totalSolutions.toString() + " Answers"
        // TimeUtility converts created_at to milliseconds, and that value becomes the timestamp
        // view's reference time.
        holder.timestamp.setReferenceTime(TimeUtility.convertTimeToMillisec(list.get(position).created_at))

        // The split depends on the image being null or blank; this branch is for doubts without an
        // image.
        if(list.get(position).image.isNullOrBlank()) {
            holder.doubtsImgLayout.visibility=View.VISIBLE
            // A null or empty avatar falls back to a fixed image URL, so the avatar view is always
            // given something to load.
            if(!list.get(position).askedBy.avatar.isNullOrEmpty()) {
                Picasso.get().load(list.get(position).askedBy.avatar).into(holder.imgUserImageTwo)
            } else {
                Picasso.get().load("https://files.example/1553536502721.png").into(holder.imgUserImageTwo)
            }
            holder.tvUserNameTwo.text = list.get(position).askedBy.name
            // The image view must be hidden explicitly, because a recycled row may still show a
            // picture from an earlier doubt.
            holder.imgDoubt.visibility=View.GONE
            if(!list.get(position).description.isNullOrBlank()) {
                holder.tvQueAskedTwo.visibility=View.VISIBLE
                holder.tvQueAskedTwo.text = list.get(position).description
            } else {
                holder.tvQueAskedTwo.visibility=View.GONE
            }
        } else {
            // This branch is for doubts that have an image; it repeats the avatar and name binding
            // above and then loads the picture into imgDoubt.
            holder.doubtsImgLayout.visibility=View.VISIBLE
            if(!list.get(position).askedBy.avatar.isNullOrEmpty()) {
                Picasso.get().load(list.get(position).askedBy.avatar).into(holder.imgUserImageTwo)
            } else {
                Picasso.get().load("https://files.example/1553536502721.png").into(holder.imgUserImageTwo)
            }
            holder.tvUserNameTwo.text = list.get(position).askedBy.name
            if(!list.get(position).image.isNullOrBlank()) {
                holder.imgDoubt.visibility=View.VISIBLE
                Picasso.get().load(list.get(position).image).into(holder.imgDoubt)
            }
            // Description visibility is set both ways so that a recycled row never keeps text from
            // another doubt.
            if(!list.get(position).description.isNullOrBlank()) {
                holder.tvQueAskedTwo.visibility=View.VISIBLE
                holder.tvQueAskedTwo.text = list.get(position).description
            } else {
                holder.tvQueAskedTwo.visibility=View.GONE
            }
        }

        // Only null hides the subject, so an empty subject still shows an empty label. INVISIBLE
        // keeps the label's space, so row heights stay the same.
        if(list.get(position).subject!=null) {
            holder.tvSubject.text = list.get(position).subject
            holder.tvSubject.visibility=View.VISIBLE
        } else {
            holder.tvSubject.visibility=View.INVISIBLE
        }

        // Both clickable layouts open the same reply screen and pass the doubt id under the extra
        // key "VENUE_NAME".
        holder.doubtTextLayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("VENUE_NAME", list.get(position).id)
            val toDoubtsReplyActivity =
                    Intent(context, DoubtsReplyActivity::class.java)
            toDoubtsReplyActivity.putExtras(bundle)
            // The context is the activity that built the adapter, so startActivity can launch the
            // screen directly.
            context.startActivity(toDoubtsReplyActivity)
        }

        holder.doubtsImgLayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("VENUE_NAME", list.get(position).id)
            val toDoubtsReplyActivity =
                    Intent(context, DoubtsReplyActivity::class.java)
            toDoubtsReplyActivity.putExtras(bundle)
            context.startActivity(toDoubtsReplyActivity)
        }
    }
}
