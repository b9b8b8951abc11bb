/*
 * Binds the files of the first folder in the response to rows. Each row shows the file name and
 * either a view label for PDFs or a download icon for other types. Both controls report only the
 * row position to the ChapterSelectListner, which decides whether to open or download the file.
 */
package com.talnenia.connect.views

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.model.content.RespFolderWiseContent
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.FileDownloader

class MyContentFilesAdapter(val context: Context, val list: List<RespFolderWiseContent>, val mListner: ChapterSelectListner) :
    RecyclerView.Adapter<MyContentFilesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.mycontent_adapter,parent,false))
    }

    override fun getItemCount(): Int {
        // The row count is the file count of element 0 only; an empty list or null files throws.
        return list[0].files!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.contentName.text = list[0].files!![position]!!.name
        val parsedUrl = Uri.parse(list[0].files!![position]!!.url!!)


        if (FileDownloader.getMimeType(context, parsedUrl) == "pdf") {
            holder.viewLabel.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the space of both controls, so rows stay aligned
            // whichever one shows.
            holder.contentDownload.visibility = View.INVISIBLE
        }else{
            holder.contentDownload.visibility = View.VISIBLE
            holder.viewLabel.visibility = View.INVISIBLE
        }

        // The position is captured at bind time; RecyclerView rebinds rows when it reuses them,
        // which replaces these listeners.
        holder.contentDownload.setOnClickListener {
            mListner.click(position)
        }

        holder.viewLabel.setOnClickListener {
            mListner.click(position)
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentImage = itemView.findViewById(R.id.imgContent) as ImageView
        val contentName = itemView.findViewById(R.id.componentName) as TextView
        val contentDownload = itemView.findViewById(R.id.tvDetails) as ImageView
        val viewLabel = itemView.findViewById(R.id.viewLabel) as TextView
        val cdMainLay = itemView.findViewById(R.id.cdMainLay) as CardView

    }
}
