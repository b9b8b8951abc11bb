/* Stand-in for SwitchDateTimeDialogFragment (no registry serves it): a date and a time picker in a
 * dialog, within the range and from the default it is given. */
package com.kunzisoft.switchdatetime

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Builds a plain alert dialog holding a date picker and a time picker, set from the default and
 * bounded by any minimum and maximum, so the setters must run before the dialog is created. Either
 * button passes the listener the picked day, hour and minute with seconds zero; a set
 * day-and-month format shows only the default, as the message.
 */
class SwitchDateTimeDialogFragment : DialogFragment() {

    interface OnButtonClickListener {
        fun onPositiveButtonClick(date: Date?)
        fun onNegativeButtonClick(date: Date?)
    }

    class SimpleDateMonthAndDayFormatException(message: String) : Exception(message)

    private var minimum: Date? = null
    private var maximum: Date? = null
    private var default = Date()
    private var is24Hours = false
    private var calendarFirst = false
    private var monthAndDayFormat: SimpleDateFormat? = null
    private var listener: OnButtonClickListener? = null

    companion object {
        fun newInstance(title: String, positive: String, negative: String): SwitchDateTimeDialogFragment {
            val fragment = SwitchDateTimeDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("title", title)
                putString("positive", positive)
                putString("negative", negative)
            }
            return fragment
        }
    }

    fun startAtCalendarView() {
        calendarFirst = true
    }

    fun set24HoursMode(is24Hours: Boolean) {
        this.is24Hours = is24Hours
    }

    fun setMinimumDateTime(date: Date) {
        minimum = date
    }

    fun setMaximumDateTime(date: Date) {
        maximum = date
    }

    fun setDefaultDateTime(date: Date) {
        default = date
    }

    /** Only a pattern of day and month fields is accepted. */
    fun setSimpleDateMonthAndDayFormat(format: SimpleDateFormat) {
        if (!format.toPattern().matches(Regex("[dM\\s.,/-]+"))) {
            throw SimpleDateMonthAndDayFormatException(format.toPattern() + " is not a day and month pattern")
        }
        monthAndDayFormat = format
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = GregorianCalendar().apply { time = default }
        val datePicker = DatePicker(requireContext())
        minimum?.let { datePicker.minDate = it.time }
        maximum?.let { datePicker.maxDate = it.time }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        val timePicker = TimePicker(requireContext())
        timePicker.setIs24HourView(is24Hours)
        timePicker.hour = calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.minute = calendar.get(Calendar.MINUTE)
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        if (calendarFirst) {
            layout.addView(datePicker)
            layout.addView(timePicker)
        } else {
            layout.addView(timePicker)
            layout.addView(datePicker)
        }
        val picked = {
            GregorianCalendar(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute).time
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString("title"))
            .setMessage(monthAndDayFormat?.format(default))
            .setView(layout)
            .setPositiveButton(requireArguments().getString("positive")) { _, _ -> listener?.onPositiveButtonClick(picked()) }
            .setNegativeButton(requireArguments().getString("negative")) { _, _ -> listener?.onNegativeButtonClick(picked()) }
            .create()
    }
}
