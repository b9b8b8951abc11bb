/*
 * Turns a fixed list of student search results into rows that show the student's name and status
 * and the batch's name and status, with alternating background shades. The item count is the list
 * size.
 */
package com.talnenia.connect.admin.views.search

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.model.search.RespStudentDetailByPh

class ViewStudentsDetailsAdapter(
    val context: Context,
    val list: List<RespStudentDetailByPh>,
) : RecyclerView.Adapter<ViewStudentsDetailsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_students_detail_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // user and batch must both be non-null for every item, since each is dereferenced with !!.
        holder.tvName1.text = list.get(position).user!!.name
        // Even positions get the first shade and odd positions the second, so rows 0, 2 and 4
        // share one color.
        if(position % 2 == 0){
            holder.llMain.setBackgroundColor(Color.parseColor("#1e2532"))
        }else{
            holder.llMain.setBackgroundColor(Color.parseColor("#171d28"))

        }
        // A null deletedAt shows as ACTIVE and any set value shows as INACTIVE. The batch status
        // below follows the same rule.
        if(list.get(position).user!!.deletedAt == null){
            holder.tvName2.text = "ACTIVE"
        }else{
            holder.tvName2.text = "INACTIVE"
        }

        holder.tvName3.text = list.get(position).batch!!.name
        if(list.get(position).batch!!.deletedAt == null){
            holder.tvName4.text = "ACTIVE"
        }else{
            holder.tvName4.text = "INACTIVE"
        }
    }

    /**
     * Each holder looks up its views once, and they are reused as rows are recycled.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvName1 = itemView.findViewById<TextView>(R.id.tvName1)
        val tvName2 = itemView.findViewById<TextView>(R.id.tvName2)
        val tvName3 = itemView.findViewById<TextView>(R.id.tvName3)
        val tvName4 = itemView.findViewById<TextView>(R.id.tvName4)

        val llMain = itemView.findViewById<LinearLayout>(R.id.llMain)
    }
}
