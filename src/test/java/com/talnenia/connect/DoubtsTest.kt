/*
 * Drives the admin doubts screen, opened from a dashboard card, through its list, filter sheet,
 * row binding, row taps and a failing load. Every load is detected by the RecyclerView receiving a
 * new adapter, so the helpers capture the old adapter before acting and wait for it to change.
 * Filters reach the screen either through the sheet's Apply and Clear buttons or as a
 * DoubtsFilterEvent posted on the default EventBus. The sheet's choices are kept in Prefs under
 * three keys, which a reopened sheet reads back.
 */
package com.talnenia.connect

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.doubts.AdminDoubtsActivity
import com.talnenia.connect.admin.views.doubts.AdminDoubtsAdapter
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.utils.events.DoubtsFilterEvent
import com.talnenia.connect.views.doubt.DoubtsReplyActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DoubtsTest : AppTest() {

    private fun doubtsScreen(): AdminDoubtsActivity {
        val screen = fromDashboard(R.id.cdDoubts, AdminDoubtsActivity::class.java)
        // Rows exist only once the first load has set an adapter, so every test starts after that
        // point.
        waitFor { list(screen).adapter != null }
        return screen
    }

    private fun list(screen: AdminDoubtsActivity) = screen.findViewById<RecyclerView>(R.id.rvAdminDoubts)

    private fun rows(screen: AdminDoubtsActivity) = rows(list(screen))

    /** The doubts shown, by their descriptions (the one with only an image shows as ""). */
    private fun shown(screen: AdminDoubtsActivity) = rows(screen).map { text(it, R.id.tvQueAskedTwo).take(12) }

    /** Applies [event] as the filter sheet does and waits for the list to change. */
    private fun filter(screen: AdminDoubtsActivity, event: Any) {
        // This helper fits only events that start a reload; an event that starts none is checked
        // separately, without the adapter-change wait.
        val before = list(screen).adapter
        EventBus.getDefault().post(event)
        waitFor { list(screen).adapter != before }
    }

    private fun openSheet(screen: AdminDoubtsActivity): android.app.Dialog {
        screen.findViewById<View>(R.id.btFilter).performClick()
        // The sheet is a BottomSheetDialogFragment added under the tag "doubts filter", so its
        // dialog can be read only after the fragment appears.
        waitFor { screen.supportFragmentManager.findFragmentByTag("doubts filter") != null }
        val dialog = (screen.supportFragmentManager.findFragmentByTag("doubts filter") as BottomSheetDialogFragment).dialog!!
        // The subjects fill the group after the sheet opens; tagged buttons such as "sub1" can be
        // looked up only once both are present.
        waitFor { dialog.findViewById<RadioGroup>(R.id.rgSubject).childCount == 2 }
        return dialog
    }

    @Test
    fun allDoubtsAreListedNewestFirst() {
        val rows = rows(doubtsScreen())
        assertEquals(3, rows.size)
        // Destructures the first two rows; the newest doubt has only an image, so its description
        // view is GONE and shown() reports it as an empty string.
        val (image, text) = rows
        assertEquals("1 Answers", text(image, R.id.tvReplyCount))
        assertEquals("Karan Mehta", text(image, R.id.tvUserNameTwo))
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.imgDoubt).visibility)
        assertEquals(View.GONE, image.findViewById<View>(R.id.tvQueAskedTwo).visibility)
        assertEquals("Physics", text(image, R.id.tvSubject))
        assertEquals("2 Answers", text(text, R.id.tvReplyCount))
        assertEquals(View.GONE, text.findViewById<View>(R.id.imgDoubt).visibility)
        assertTrue(text(text, R.id.tvQueAskedTwo).startsWith("Why is the slope"))
        assertTrue(text(text, R.id.timestamp).isNotEmpty())
    }

    @Test
    fun theFilterSheetAppliesSubjectChapterAndSortAndReopensWithThem() {
        val screen = doubtsScreen()
        var dialog = openSheet(screen)
        // Checking a subject fills the chapter group with that subject's chapters, which the next
        // assertion reads in order.
        dialog.findViewById<RadioGroup>(R.id.rgSubject).findViewWithTag<RadioButton>("sub1").isChecked = true
        val chapters = dialog.findViewById<RadioGroup>(R.id.rgChapter)
        assertEquals(listOf("Kinematics", "Optics"), (0 until chapters.childCount).map { (chapters.getChildAt(it) as RadioButton).text.toString() })
        chapters.findViewWithTag<RadioButton>("ch1").isChecked = true
        dialog.findViewById<RadioGroup>(R.id.rgSort).findViewWithTag<RadioButton>("2").isChecked = true
        val before = list(screen).adapter
        dialog.findViewById<View>(R.id.btApply).performClick()
        waitFor { list(screen).adapter != before }
        assertEquals(listOf("Why is the s"), shown(screen))
        // Apply stores the subject, chapter and sort tags under these keys, and that is what lets
        // the reopened sheet restore them.
        assertEquals(listOf("sub1", "ch1", "2"), listOf("subject_filter", "chapter_filter", "sortfilter").map { Prefs.getString(it, "") })

        dialog = openSheet(screen)
        assertTrue(dialog.findViewById<RadioGroup>(R.id.rgSubject).findViewWithTag<RadioButton>("sub1").isChecked)
        assertTrue(dialog.findViewById<RadioGroup>(R.id.rgChapter).findViewWithTag<RadioButton>("ch1").isChecked)
        assertTrue(dialog.findViewById<RadioGroup>(R.id.rgSort).findViewWithTag<RadioButton>("2").isChecked)

        // Clear: every doubt again, newest first, and the stored choices blank
        val filtered = list(screen).adapter
        dialog.findViewById<View>(R.id.btClear).performClick()
        waitFor { list(screen).adapter != filtered }
        // Clear reloads with no filter, so the image-only doubt is first again.
        assertEquals(listOf("", "Why is the s", "How many orb"), shown(screen))
        assertEquals(listOf("", "", ""), listOf("subject_filter", "chapter_filter", "sortfilter").map { Prefs.getString(it, "") })
    }

    @Test
    fun theFiveFilterCombinationsReloadAndOthersDoNot() {
        val screen = doubtsScreen()
        // A sort tag alone keeps all three doubts but lists them in reverse of the default order.
        filter(screen, DoubtsFilterEvent("", "", "1"))
        assertEquals(listOf("How many orb", "Why is the s", ""), shown(screen))
        filter(screen, DoubtsFilterEvent("sub1", "", "2"))
        assertEquals(listOf("Why is the s", ""), shown(screen))
        // A subject with a chapter narrows the list to one doubt, with or without a sort tag, as
        // the later combination shows.
        filter(screen, DoubtsFilterEvent("sub1", "ch2", "0"))
        assertEquals(listOf(""), shown(screen))
        // A subject with an empty sort tag also reloads, giving that subject's only doubt.
        filter(screen, DoubtsFilterEvent("sub2", "", ""))
        assertEquals(listOf("How many orb"), shown(screen))
        filter(screen, DoubtsFilterEvent("sub1", "ch2", ""))
        assertEquals(listOf(""), shown(screen))
        // A chapter without a subject starts no load
        val shownAdapter = list(screen).adapter
        // Posted directly rather than through filter(), because a chapter without a subject starts
        // no load. The pause gives any stray load time to set a new adapter before the comparison.
        EventBus.getDefault().post(DoubtsFilterEvent("", "ch1", "0"))
        Thread.sleep(300)
        waitFor { true }
        assertEquals(shownAdapter, list(screen).adapter)
    }

    @Test
    fun aRowReusedAfterADoubtWithoutSubjectShowsTheSubject() {
        val screen = doubtsScreen()
        // Borrows a real row holder and rebinds it with a fresh adapter over two doubts, the first
        // without a subject, to check that a reused row does not stay hidden.
        val holder = list(screen).getChildViewHolder(rows(screen)[0]) as AdminDoubtsAdapter.ViewHolder
        val time = "2026-12-01T09:30:00.000Z"
        val adapter = AdminDoubtsAdapter(screen, listOf(Doubt(created_at = time), Doubt(subject = "Physics", created_at = time)))
        adapter.onBindViewHolder(holder, 0)
        // A missing subject hides the view as INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, holder.tvSubject.visibility)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.tvSubject.visibility)
    }

    @Test
    fun tappingADoubtOpensItWithItsAnswers() {
        val screen = doubtsScreen()
        // The second row is the text doubt; its id "d1" travels under the extra key "VENUE_NAME".
        // Robolectric only records the started intent, so the test starts the reply screen from
        // it.
        rows(screen)[1].findViewById<View>(R.id.doubtsImgLayout).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals("d1", intent.getStringExtra("VENUE_NAME"))
        val reply = start(DoubtsReplyActivity::class.java, intent)
        val answers = reply.findViewById<android.widget.LinearLayout>(R.id.llAnswers)
        waitFor { answers.childCount == 2 }
        assertTrue(reply.findViewById<TextView>(R.id.tvDoubt).text.startsWith("Why is the slope"))
        assertTrue((answers.getChildAt(0) as TextView).text.startsWith("Acceleration is the rate"))
    }

    @Test
    fun aFailingLoadShowsTheError() {
        val screen = doubtsScreen()
        // A token changed after the first load makes the next load fail with 401, reported in the
        // toast, while the list keeps the three rows from before.
        Prefs.putString("token", "expired")
        EventBus.getDefault().post(DoubtsFilterEvent("", "", "0"))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not load doubts (401)", ShadowToast.getTextOfLatestToast())
        assertEquals(3, list(screen).adapter!!.itemCount)
    }
}
