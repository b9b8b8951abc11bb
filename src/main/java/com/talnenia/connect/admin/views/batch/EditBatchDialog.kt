/*
 * Shows a dialog that fills in a batch name under the given title. It passes the name view, the
 * flag, the radio group and the dialog to an EditBatchClickListener, which handles the submit tap.
 * The flag also decides whether the batch-type row appears.
 */
package com.talnenia.connect.admin.views.batch

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.connect.talnenia.R

class EditBatchDialog {
    fun showDialog(activity: Context, name: String, title: String,
                   flag: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView (R.layout.edit_batch_layout)
        // The dialog sizes itself to its content, and the transparent window background leaves
        // only the layout's own views drawn.
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvSubmit = dialog.findViewById(R.id.tvSubmit) as TextView
        val etBatchName = dialog.findViewById(R.id.etBatchName) as TextView
        val tvContentName = dialog.findViewById(R.id.tvContentName) as TextView
        val llBType = dialog.findViewById(R.id.llBType) as LinearLayout
        val radioGrp = dialog.findViewById(R.id.radioGrp) as RadioGroup

        // Flags 4 and 6 reveal the batch-type radio row. For any other flag, its visibility stays
        // as the layout sets it.
        if(flag==6 || flag==4){
            llBType.visibility= View.VISIBLE
        }

        tvContentName.text=title
        etBatchName.text=name

        tvSubmit.setOnClickListener(
            EditBatchClickListener(flag, etBatchName, dialog, radioGrp)
        )

        dialog.show()
    }


}
