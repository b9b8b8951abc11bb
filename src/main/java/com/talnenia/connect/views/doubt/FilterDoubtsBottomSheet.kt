/*
 * A bottom sheet that checks the saved sort at once, fills the subjects from the backend, and
 * fills the chapters whenever a subject is checked. Apply reads each group's checked tag, saves
 * the three values under subject_filter, chapter_filter and sortfilter, posts them and dismisses.
 * Clear posts ClearFilterEvent and dismisses, leaving the saved values in Prefs.
 */
package com.talnenia.connect.views.doubt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.connect.talnenia.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.doubts.Subject
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.events.ClearFilterEvent
import com.talnenia.connect.utils.events.DoubtsFilterEvent
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Subject, chapter and sort choices for the doubts list. The choices go to the list as a
 * DoubtsFilterEvent ("" where none is chosen) and are kept in Prefs, so the sheet reopens with them.
 */
class FilterDoubtsBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.filter_doubts_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rgSubject = view.findViewById<RadioGroup>(R.id.rgSubject)
        val rgChapter = view.findViewById<RadioGroup>(R.id.rgChapter)
        val rgSort = view.findViewById<RadioGroup>(R.id.rgSort)
        // Sort buttons are found by their tag, so a saved value that matches no tag checks
        // nothing.
        rgSort.findViewWithTag<RadioButton>(Prefs.getString("sortfilter", ""))?.isChecked = true

        val token = "Bearer " + Prefs.getString("token", " ")
        ApiUtils.getUserService().fetchSubjects(token).enqueue(object : Callback<List<Subject>> {
            override fun onResponse(call: Call<List<Subject>>, response: Response<List<Subject>>) {
                // A response that arrives after the sheet is detached has no context for
                // requireContext in addChoices, so it is dropped.
                if (response.code() != 200 || context == null) return
                val subjects = response.body().orEmpty()
                // The listener is attached before the subjects are added, so checking the saved
                // subject inside addChoices also fills its chapters, with the saved chapter
                // checked. The clearCheck in addChoices fires the listener with no button; that
                // finds no subject and empties the chapter group.
                rgSubject.setOnCheckedChangeListener { group, checkedId ->
                    val subject = subjects.firstOrNull { it._id == group.findViewById<View>(checkedId)?.tag }
                    // The saved chapter is checked only if it is among the new subject's chapters.
                    addChoices(rgChapter, subject?.chapters.orEmpty(), Prefs.getString("chapter_filter", ""))
                }
                addChoices(rgSubject, subjects, Prefs.getString("subject_filter", ""))
            }

            override fun onFailure(call: Call<List<Subject>>, t: Throwable) {
            }
        })

        view.findViewById<View>(R.id.btApply).setOnClickListener {
            val subject = checkedTag(rgSubject)
            val chapter = checkedTag(rgChapter)
            val sort = checkedTag(rgSort)
            Prefs.putString("subject_filter", subject)
            Prefs.putString("chapter_filter", chapter)
            Prefs.putString("sortfilter", sort)
            EventBus.getDefault().post(DoubtsFilterEvent(subject, chapter, sort))
            dismiss()
        }
        view.findViewById<View>(R.id.btClear).setOnClickListener {
            EventBus.getDefault().post(ClearFilterEvent())
            dismiss()
        }
    }

    /** One radio button a subject or chapter, tagged with its id; [checked] is checked. */
    private fun addChoices(group: RadioGroup, items: List<Subject>, checked: String) {
        group.clearCheck()
        group.removeAllViews()
        for (item in items) {
            val button = RadioButton(requireContext())
            button.text = item.name
            button.tag = item._id
            button.setTextColor(resources.getColor(R.color.white))
            group.addView(button)
            if (item._id == checked) button.isChecked = true
        }
    }

    /**
     * With nothing checked the id is -1, so no view is found and the result is an empty string.
     */
    private fun checkedTag(group: RadioGroup): String =
        group.findViewById<View>(group.checkedRadioButtonId)?.tag as String? ?: ""
}
