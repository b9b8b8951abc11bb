/*
 * Hosts the quiz-editing form in two ways: as a DialogFragment that inflates edit_quiz_layout and,
 * in onStart, stretches its window to full width on a transparent background, and through
 * showDialog, which builds a separate plain Dialog from the same layout. In the second path a tap
 * on the start-date field calls initClock, which opens a date-time picker through this fragment's
 * host activity, so that path needs the fragment to be attached.
 */
package com.talnenia.connect.admin.views.quiz

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.connect.talnenia.R
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class EditQuizDialog : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        return inflater.inflate(R.layout.edit_quiz_layout, container, false)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs once the fragment's dialog window exists, so the width and height set here
        // take effect; the transparent background leaves only the layout's own drawing visible.
        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun showDialog(activity: Context) {
        // This Dialog is not the fragment's own dialog, so onStart never touches it and its
        // styling is repeated by hand here.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.edit_quiz_layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val name = dialog.findViewById<EditText>(R.id.etName)
        val startDate = dialog.findViewById<EditText>(R.id.etStartDate)

        startDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                initClock()
            }
        })

        dialog.show()
    }

    fun initClock(){
        val dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
            "Title example",
            "OK",
            "Cancel"
        )
        dateTimeFragment.startAtCalendarView()
        dateTimeFragment.set24HoursMode(true)

        // The picker only allows times between the minimum and maximum set here, and it opens on
        // the default.
        dateTimeFragment.setMinimumDateTime(GregorianCalendar(2015, Calendar.JANUARY, 1).time)
        dateTimeFragment.setMaximumDateTime(GregorianCalendar(2025, Calendar.DECEMBER, 31).time)
        dateTimeFragment.setDefaultDateTime(GregorianCalendar(2017, Calendar.MARCH, 4, 15, 20).time)

        try {
            dateTimeFragment.setSimpleDateMonthAndDayFormat(SimpleDateFormat("dd MMMM", Locale.getDefault()))
        } catch (e: SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException) {
            Log.e("EditQuizDialog", e.message)
        }

        dateTimeFragment.setOnButtonClickListener(InitClockButtonListener())

        // activity!! throws unless this fragment is attached to an activity at the moment of the
        // tap.
        dateTimeFragment.show(activity!!.supportFragmentManager, "dialog_time")
    }

}
