/*
 * Drives the admin student search, where a radio button picks name, mobile or roll number and the
 * keyboard's search action runs the query. Each search is detected by the results list getting a
 * new adapter. Each row is read as four texts: the student's name and status, then the batch's
 * name and status. Failures are provoked by an expired token and by stopping the backend, and both
 * show the same toast.
 */
package com.talnenia.connect

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.search.AdminSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SearchTest : AppTest() {

    private fun searchScreen(): AdminSearchActivity {
        return fromDashboard(R.id.imgAdminSearch, AdminSearchActivity::class.java)
    }

    /** Checks [by], types [value], presses the keyboard's search action and returns the rows' texts. */
    private fun search(screen: AdminSearchActivity, by: Int, value: String): List<List<String>> {
        // The checked radio button selects which field the typed text is matched against.
        screen.findViewById<RadioButton>(by).isChecked = true
        val field = screen.findViewById<EditText>(R.id.etSearchStudent)
        field.setText(value)
        val list = screen.findViewById<RecyclerView>(R.id.rvViewStudents)
        val before = list.adapter
        // Fires the editor action as the keyboard's search key would; the list gets a new adapter
        // even when nothing matches.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { list.adapter != before }
        return texts(list)
    }

    private fun texts(list: RecyclerView): List<List<String>> = rows(list).map { row ->
        listOf(R.id.tvName1, R.id.tvName2, R.id.tvName3, R.id.tvName4).map { row.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun searchByNameListsTheMatchesWithTheirStatusInAlternatingShades() {
        val screen = searchScreen()
        // Riya is inactive, Karan's batch is; Ravina matches too, but belongs to another institute
        assertEquals(
            listOf(listOf("Ravi Kumar", "ACTIVE", "JEE 2027 Morning", "ACTIVE"), listOf("Riya Sharma", "INACTIVE", "JEE 2027 Morning", "ACTIVE"),
                listOf("Karan Mehta", "ACTIVE", "Crash Course 2025", "INACTIVE")),
            search(screen, R.id.rbName, "R")
        )
        val list = screen.findViewById<RecyclerView>(R.id.rvViewStudents)
        // Row backgrounds alternate between two ColorDrawable colours, starting with the first at
        // position 0.
        val shade = { i: Int -> (list.findViewHolderForAdapterPosition(i)!!.itemView.background as ColorDrawable).color }
        assertEquals(Color.parseColor("#1e2532"), shade(0))
        assertEquals(Color.parseColor("#171d28"), shade(1))
    }

    @Test
    fun searchByMobileAndByRollNumber() {
        val screen = searchScreen()
        // A partial mobile number and a roll number each match one student.
        assertEquals(listOf(listOf("Karan Mehta", "ACTIVE", "Crash Course 2025", "INACTIVE")), search(screen, R.id.rbPhone, "00013"))
        assertEquals(listOf(listOf("Ravi Kumar", "ACTIVE", "JEE 2027 Morning", "ACTIVE")), search(screen, R.id.rbRoll, "101"))
        assertEquals(listOf<List<String>>(), search(screen, R.id.rbName, "nobody"))
    }

    @Test
    fun aFailedSearchEmptiesTheListAndSaysSo() {
        val screen = searchScreen()
        search(screen, R.id.rbRoll, "101")
        val list = screen.findViewById<RecyclerView>(R.id.rvViewStudents)
        // A token the backend doesn't know: it answers 401
        Prefs.putString("token", "expired")
        // Calls the name search directly; the refused token leaves the list with no adapter and
        // shows the toast.
        screen.callDetailByName("ravi")
        waitFor { list.adapter == null }
        assertEquals("Search failed", ShadowToast.getTextOfLatestToast())
        // No backend at all
        ShadowToast.reset()
        // Reset first, so the wait sees only the toast raised once the stopped backend cannot be
        // reached.
        backend.stop()
        screen.callDetailByPhone("00013")
        waitFor { ShadowToast.getTextOfLatestToast() == "Search failed" }
    }
}
