/*
 * Lists batches in a RecyclerView, with a checkbox and a view link on each row. Check state is
 * kept in the checked position set rather than in the views, so every bind applies it again. Each
 * checkbox tap toggles the set and then notifies the BatchClick listener. reset and selectAll
 * change the whole set at once and rebind the rows, and the view link opens BatchActionActivity
 * with the batch's id and name.
 */
package com.talnenia.connect.admin.views.batch

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.connect.talnenia.R
import com.talnenia.connect.admin.model.attendance.BatchesItem

class RegisteredBatchAdapter: RecyclerView.Adapter<RegisteredBatchAdapter.ViewHolder> {

    /**
     * Kept as given. The positions in checked are indexes into this list.
     */
    val list:List<BatchesItem>
    val context:Context
    val mListener:BatchClick
    constructor(context:Context,list:List<BatchesItem>,mListener:BatchClick):super(){
        this.context=context
        this.list=list
        this.mListener=mListener
    }
    // Positions of the checked rows, so a recycled row shows its own batch's check
    val checked=HashSet<Int>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view=LayoutInflater.from(context).inflate(R.layout.create_batch_admin,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A recycled holder may still have GONE set from an earlier row, so both views are made
        // visible first and the checks below hide them again where needed.
        holder.tvBatchCode.visibility=View.VISIBLE
        holder.tvView.visibility=View.VISIBLE

        // Rows alternate in colour: even positions (0, 2, ...) get the first colour and odd
        // positions get the second.
        if(position%2==0){
            holder.rlBatch.setBackgroundColor(Color.parseColor("#1e2532"))
        }else{
            holder.rlBatch.setBackgroundColor(Color.parseColor("#171d28"))
        }
        holder.tvBatchName.text=list[position].name
        // The code line appears only when isPublic and batchCode are both non-null. For example,
        // isPublic true with code ABC shows "Batch Code:- ABC" and then "Batch Type:- Public".
        if(list[position].isPublic!=null){
            if(list[position].isPublic==true){
                if(list[position].batchCode!=null){
                    holder.tvBatchCode.text="Batch Code:- ${list[position].batchCode}\nBatch Type:- Public"
                }else{
                    holder.tvBatchCode.visibility=View.GONE
                }
            }else{
                if(list[position].batchCode!=null){
                    holder.tvBatchCode.text="Batch Code:- ${list[position].batchCode}\nBatch Type:- Private"
                }else{
                    holder.tvBatchCode.visibility=View.GONE
                }
            }
        }else{
            holder.tvBatchCode.visibility=View.GONE
        }

        holder.cbBatch.isChecked=checked.contains(position)
        holder.cbBatch.setOnClickListener {
            // This toggles the row. remove returns false when the position was absent, so an
            // unchecked row gets added and a checked row gets removed.
            if(!checked.remove(position)) checked.add(position)
            mListener.onClick(position,1,1)
        }

        holder.tvView.setOnClickListener {
            val intent=Intent(context, BatchActionActivity::class.java)
            // position is captured when the row is bound, so these extras come from the batch this
            // row was bound to.
            intent.putExtra("batchid",list[position]._id)
            intent.putExtra("batchName",list[position].name)
            context.startActivity(intent)
        }
    }
    /**
     * Each method clears or checks every row. notifyDataSetChanged rebinds every visible row.
     */
    fun reset(){
        checked.clear()
        notifyDataSetChanged()
    }
    fun selectAll(){
        checked.addAll(list.indices)
        notifyDataSetChanged()
    }
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val rlBatch=itemView.findViewById<RelativeLayout>(R.id.rlBatch)
        val tvBatchName=itemView.findViewById<TextView>(R.id.tvBatchName)
        val tvBatchCode=itemView.findViewById<TextView>(R.id.tvBatchCode)
        val cbBatch=itemView.findViewById<CheckBox>(R.id.cbBatch)
        val tvView=itemView.findViewById<TextView>(R.id.tvView)
    }
}
