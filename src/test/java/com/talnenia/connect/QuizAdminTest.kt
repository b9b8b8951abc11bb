/*
 * Drives the admin quiz list opened from the dashboard: deleting a quiz, unpublishing it from one
 * batch, and editing its start date through a date-time picker. Each action is confirmed or
 * cancelled in a dialog. Row actions are clicked on the first quiz row, and the dialog is taken as
 * ShadowDialog's latest one. Results are checked both on screen and in the backend's "quizzes"
 * collection, looked up by "_id". Each cancel path lets the screen settle and then asserts that
 * the backend record is unchanged.
 */
package com.talnenia.connect

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import com.connect.talnenia.R
import com.google.gson.JsonObject
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import com.talnenia.connect.admin.views.quiz.AdminQuizActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

class QuizAdminTest : AppTest() {

    private fun quizScreen(): AdminQuizActivity {
        val screen = fromDashboard(R.id.cdQuiz, AdminQuizActivity::class.java)
        // The list starts with two quiz rows, and later assertions rely on q1 being the first.
        waitFor { quizzes(screen).childCount == 2 }
        return screen
    }

    private fun quizzes(screen: AdminQuizActivity) = screen.findViewById<LinearLayout>(R.id.llList)

    /**
     * Returns null once the quiz has been deleted, which is how the deletion is detected.
     */
    private fun quiz(id: String): JsonObject? = backend.list("quizzes").map { it.asJsonObject }.firstOrNull { it.get("_id").asString == id }

    private fun batchesOf(id: String) = quiz(id)!!.getAsJsonArray("batches").map { it.asString }

    /** Opens [button] of the first quiz's row and returns the dialog it shows. */
    private fun open(screen: AdminQuizActivity, find: (View) -> View) =
        find(quizzes(screen).getChildAt(0)).performClick().let { ShadowDialog.getLatestDialog() }

    @Test
    fun deleteAsksAndNoKeepsTheQuiz() {
        val screen = quizScreen()
        var dialog = open(screen) { it.findViewById(R.id.tvDeleteQuiz) }
        assertEquals("Delete Physics Weekly 1?", dialog.findViewById<TextView>(R.id.tvText).text.toString())
        dialog.findViewById<View>(R.id.btNo).performClick()
        // No closes the dialog straight away; the backend check after the settle confirms that
        // nothing was deleted.
        assertFalse(dialog.isShowing)
        waitFor { true }
        assertNotNull(quiz("q1"))
        dialog = open(screen) { it.findViewById(R.id.tvDeleteQuiz) }
        dialog.findViewById<View>(R.id.btYes).performClick()
        // Yes removes the row, so the only remaining row is the second quiz.
        waitFor { quizzes(screen).childCount == 1 }
        assertEquals(null, quiz("q1"))
        assertEquals("Chemistry Basics", quizzes(screen).getChildAt(0).findViewById<TextView>(R.id.tvQuizName).text.toString())
    }

    @Test
    fun unpublishTakesOneBatchOffAndNoChangesNothing() {
        val screen = quizScreen()
        // The second child of a row's batches strip is the NEET 2027 entry, whose label carries
        // the unpublish action.
        val neet = { row: View -> row.findViewById<LinearLayout>(R.id.llQuizBatches).getChildAt(1) }
        assertEquals("NEET 2027  (unpublish)", (neet(quizzes(screen).getChildAt(0)) as TextView).text.toString())
        var dialog = open(screen, neet)
        assertEquals("Unpublish Physics Weekly 1 from NEET 2027?", dialog.findViewById<TextView>(R.id.tvText).text.toString())
        dialog.findViewById<View>(R.id.btNo).performClick()
        waitFor { true }
        assertEquals(listOf("b1", "b2"), batchesOf("q1"))
        dialog = open(screen, neet)
        dialog.findViewById<View>(R.id.btYes).performClick()
        waitFor { quizzes(screen).getChildAt(0).findViewById<LinearLayout>(R.id.llQuizBatches).childCount == 1 }
        // Only b2 is dropped, so the quiz stays published to b1.
        assertEquals(listOf("b1"), batchesOf("q1"))
    }

    /**
     * Searches the view tree depth-first for the first view of the given type, returning null if
     * there is none. It reaches the picker's DatePicker and TimePicker without ids.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? =
        if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    /** Edit, then the start date field: the picker the dialog opens. */
    private fun picker(screen: AdminQuizActivity): AlertDialog {
        val edit = open(screen) { it.findViewById(R.id.tvEditQuiz) }
        edit.findViewById<View>(R.id.etStartDate).performClick()
        // The picker is a SwitchDateTimeDialogFragment shown under the tag "dialog_time". Its
        // dialog is an AlertDialog, so its positive and negative buttons can be pressed.
        waitFor { screen.supportFragmentManager.findFragmentByTag("dialog_time") != null }
        return (screen.supportFragmentManager.findFragmentByTag("dialog_time") as SwitchDateTimeDialogFragment).dialog as AlertDialog
    }

    @Test
    fun theStartDateIsPickedInRangeAndSaved() {
        val screen = quizScreen()
        var picker = picker(screen)
        val date = find(picker.window!!.decorView, DatePicker::class.java)!!
        val time = find(picker.window!!.decorView, TimePicker::class.java)!!
        // Both bounds are compared at local midnight, and GregorianCalendar months count from
        // zero, so 11 is the twelfth month.
        assertEquals(GregorianCalendar(2015, 0, 1).timeInMillis, date.minDate)
        assertEquals(GregorianCalendar(2025, 11, 31).timeInMillis, date.maxDate)
        // These are the picker's opening year, zero-based month, day, hour and minute.
        assertEquals(listOf(2017, 2, 4, 15, 20), listOf(date.year, date.month, date.dayOfMonth, time.hour, time.minute))
        // The zero-based month 4 appears as 05 in the saved "yyyy-MM-dd HH:mm" string.
        date.updateDate(2024, 4, 6)
        time.hour = 9
        time.minute = 30
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { quiz("q1")!!.get("startDate").asString == "2024-05-06 09:30" }
        // The row shows the same value after the "Starts " prefix.
        waitFor { quizzes(screen).getChildAt(0).findViewById<TextView>(R.id.tvQuizStart).text == "Starts 2024-05-06 09:30" }

        picker = picker(screen)
        find(picker.window!!.decorView, DatePicker::class.java)!!.updateDate(2020, 1, 2)
        // The negative button discards the newly set date; after the pause, the stored value is
        // still the one saved above.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Thread.sleep(300)
        waitFor { true }
        assertEquals("2024-05-06 09:30", quiz("q1")!!.get("startDate").asString)
    }
}
