/*
 * Shows admins a list of doubts in a RecyclerView. On creation it asks DoubtsViewModel for doubts
 * with "all_doubts", and each non-null result from allDoubtsBySubject installs a fresh
 * AdminDoubtsAdapter. The filter button opens FilterDoubtsBottomSheet. Filter choices and clears
 * arrive as EventBus events on the main thread, and each asks the view model to reload. Errors
 * from subjectError are shown through Utils. The activity is registered with the bus only between
 * onStart and onStop, so it handles only events posted while it is started.
 */
package com.talnenia.connect.admin.views.doubts

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.ClearFilterEvent
import com.talnenia.connect.utils.events.DoubtsFilterEvent
import com.talnenia.connect.views.doubt.FilterDoubtsBottomSheet

import kotlinx.android.synthetic.main.activity_admin_doubts.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class AdminDoubtsActivity : AppCompatActivity() {

    /**
     * Both dependencies come from Koin through inject, so each is resolved on first use rather
     * than at construction.
     */
    private val doubtsViewModel: DoubtsViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_doubts)

        tvToolbarHeading.text = "Doubts"
        tvToolbarHeading.setTextColor(resources.getColor(R.color.doubts_text_color))
        imgBack.setImageDrawable(resources.getDrawable(R.drawable.doubts_back))

        btToolbarBack.setOnClickListener {
            super.onBackPressed()
        }
        btFilter.setOnClickListener{
            val bottomSheet = FilterDoubtsBottomSheet()
            bottomSheet.show(supportFragmentManager, "doubts filter")
        }

        // The fetch starts before the observer is attached; LiveData still hands its latest value
        // to the observer once the activity is started, so an early result is not lost.
        doubtsViewModel.getAllDoubtsBySubject("all_doubts");
        doubtsViewModel.allDoubtsBySubject().observe(this, Observer { allDoubtsRes ->
            if (allDoubtsRes != null) {
                // Every non-null result gets a new layout manager and adapter instead of updating
                // the old ones, so each reload restarts the list from its top.
                rvAdminDoubts.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                rvAdminDoubts.adapter = AdminDoubtsAdapter(this, allDoubtsRes)
            }
        })
        // The !! throws NullPointerException if the view model ever posts a null error.
        doubtsViewModel.subjectError().observe(this, Observer { e ->
            utils.showError(e!!)
        })
    }

    // Reloads the doubts for the chosen subject, chapter and sort filters
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DoubtsFilterEvent) {
        val subId = event.subId
        val chaptId = event.chaptId
        val ques = event.ques
        // Only these combinations trigger a reload: sort only, subject plus sort, subject plus
        // chapter plus sort, and subject, with or without chapter, alone. Anything else does
        // nothing, including a chapter without a subject. ques must be an integer string, or
        // toInt throws NumberFormatException.
        if (subId.isBlank() && chaptId.isBlank() && !ques.isBlank()) {
            doubtsViewModel.getDoubtsSorted(ques.toInt())
        }
        if (!subId.isBlank() && chaptId.isBlank() && !ques.isBlank()) {
            val doubtQueryParams: HashMap<String, String> = hashMapOf()
            doubtQueryParams.put("subjectId", subId)
            doubtsViewModel.getAllDoubtsSorted(doubtQueryParams, ques.toInt())
        }
        if (!subId.isBlank() && !chaptId.isBlank() && !ques.isBlank()) {
            val doubtQueryParams: HashMap<String, String> = hashMapOf()
            doubtQueryParams.put("subjectId", subId)
            doubtQueryParams.put("chapterId", chaptId)
            doubtsViewModel.getAllDoubtsSorted(doubtQueryParams, ques.toInt())
        }
        if (!subId.isBlank() && ques.isBlank()) {
            val doubtQueryParams: HashMap<String, String> = hashMapOf()
            doubtQueryParams.put("subjectId", subId)
            if (!chaptId.isBlank()) doubtQueryParams.put("chapterId", chaptId)
            // With a subject (and chapter) but no sort chosen, 0 is sent, the same sort the clear
            // action uses.
            doubtsViewModel.getAllDoubtsSorted(doubtQueryParams, 0)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ClearFilterEvent) {
        // Clearing stores empty strings under all three filter keys, then reloads with sort 0, the
        // value the subject-only branch above also sends.
        Prefs.putString("subject_filter", "")
        Prefs.putString("chapter_filter", "")
        Prefs.putString("sortfilter", "")
        doubtsViewModel.getDoubtsSorted(0)
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistration in onStop, so the bus never holds a
        // stopped activity as a subscriber.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
