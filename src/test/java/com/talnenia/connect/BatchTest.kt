/*
 * Drives the admin batch screens end to end. It signs in as admin, opens the batch list from the
 * dashboard card, and for member tests opens the first batch through its row. Helpers read state
 * from the live views: members are the children of llList, and the dialog is whichever one
 * ShadowDialog saw last. Server calls finish on other threads, so the helpers poll until the list
 * content or the adapter instance changes. Assertions then check both the screen and the records
 * the backend holds.
 */
package com.talnenia.connect

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.batch.AdminBatchActivity
import com.talnenia.connect.admin.views.batch.BatchActionActivity
import com.talnenia.connect.admin.views.batch.RegisteredBatchAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class BatchTest : AppTest() {

    /**
     * The adapter is attached only once the batches arrive, so a non-null adapter marks the load
     * as finished.
     */
    private fun batchesScreen(): AdminBatchActivity {
        val screen = fromDashboard(R.id.cdBatches, AdminBatchActivity::class.java)
        waitFor { list(screen).adapter != null }
        return screen
    }

    private fun list(screen: AdminBatchActivity) = screen.findViewById<RecyclerView>(R.id.rvBatches)

    private fun rows(screen: AdminBatchActivity) = rows(list(screen))

    /** Opens the batch "JEE 2027 Morning" from its row's "view", as the app does. */
    private fun batchScreen(): BatchActionActivity {
        val batches = batchesScreen()
        rows(batches)[0].findViewById<View>(R.id.tvView).performClick()
        val screen = next(batches, BatchActionActivity::class.java)
        // Waiting for a non-empty member list means the batch's students and faculty have loaded
        // before a test reads them.
        waitFor { members(screen).isNotEmpty() }
        return screen
    }

    /**
     * Each member row's tvUserName packs name, phone and role on separate lines, so a member
     * compares as a single string.
     */
    private fun members(screen: BatchActionActivity): List<String> {
        val llList = screen.findViewById<LinearLayout>(R.id.llList)
        return (0 until llList.childCount).map { text(llList.getChildAt(it), R.id.tvUserName) }
    }

    /**
     * This is valid only while the dialog under test is the last one shown. Opening any other
     * dialog changes what it returns.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Submits a dialog and waits for the member list to be loaded again. */
    private fun submitAndReload(screen: BatchActionActivity) {
        // A snapshot before submitting, then a wait for a different list, detects the reload. A
        // submit that leaves the list unchanged fails when waitFor's ten-second deadline passes.
        val before = members(screen)
        dialog().findViewById<View>(R.id.tvSubmit).performClick()
        waitFor { members(screen) != before }
    }

    @Test
    fun batchesAreListedSelectedAndDeletedTogether() {
        val screen = batchesScreen()
        val rows = rows(screen)
        assertEquals(listOf("JEE 2027 Morning", "NEET 2027", "Foundation 2026"), rows.map { text(it, R.id.tvBatchName) })
        assertEquals("Batch Code:- JEE27M\nBatch Type:- Public", text(rows[0], R.id.tvBatchCode))
        assertEquals("Batch Code:- NEET27\nBatch Type:- Private", text(rows[1], R.id.tvBatchCode))
        // The third batch shows no code line at all: its view is GONE rather than left blank.
        assertEquals(View.GONE, rows[2].findViewById<View>(R.id.tvBatchCode).visibility)

        // Select all and then reset exercise both bulk actions on every row.
        screen.findViewById<View>(R.id.tvSelectAll).performClick()
        assertTrue(rows(screen).all { it.findViewById<CheckBox>(R.id.cbBatch).isChecked })
        screen.findViewById<View>(R.id.tvReset).performClick()
        assertFalse(rows(screen).any { it.findViewById<CheckBox>(R.id.cbBatch).isChecked })
        rows(screen)[1].findViewById<CheckBox>(R.id.cbBatch).performClick()
        rows(screen)[2].findViewById<CheckBox>(R.id.cbBatch).performClick()
        // Row 1 is checked, and row 2 is checked and then unchecked, so only NEET 2027 is selected
        // for deletion.
        rows(screen)[2].findViewById<CheckBox>(R.id.cbBatch).performClick()
        val before = list(screen).adapter
        screen.findViewById<View>(R.id.tvDelete).performClick()
        // After deleting, the screen sets a new adapter, so a change of adapter instance marks the
        // reload.
        waitFor { list(screen).adapter != before }
        assertEquals(listOf("JEE 2027 Morning", "Foundation 2026"), rows(screen).map { text(it, R.id.tvBatchName) })
        // Deletion is soft: the batch with _id b2 remains in the backend with a deletedAt field.
        assertTrue(backend.list("batches").map { it.asJsonObject }.single { it.get("_id").asString == "b2" }.has("deletedAt"))
    }

    @Test
    fun aRecycledRowShowsItsOwnBatchsCheck() {
        val screen = batchesScreen()
        val adapter = list(screen).adapter as RegisteredBatchAdapter
        val first = list(screen).getChildViewHolder(rows(screen)[0]) as RegisteredBatchAdapter.ViewHolder
        first.cbBatch.performClick()
        // Scrolling rebinds the first row's holder to another batch, as the list recycles it
        adapter.onBindViewHolder(first, 2)
        // The holder now shows batch 2, which was never selected, so its check must come from the
        // screen's selection and not from the reused CheckBox state.
        assertFalse(first.cbBatch.isChecked)
        screen.findViewById<View>(R.id.tvSelectAll).performClick()
        // After select all, unchecking row 1 leaves positions 0 and 2.
        rows(screen)[1].findViewById<CheckBox>(R.id.cbBatch).performClick()
        adapter.onBindViewHolder(first, 1)
        // Rebinding the same holder to position 1 must show it unchecked, and screen.selected
        // holds adapter positions {0, 2}.
        assertFalse(first.cbBatch.isChecked)
        assertEquals(setOf(0, 2), screen.selected)
    }

    @Test
    fun aBatchListsItsStudentsAndFaculty() {
        val screen = batchScreen()
        assertEquals("JEE 2027 Morning", screen.findViewById<TextView>(R.id.tvToolbarHeading).text.toString())
        // Students carry a roll number in their role line, and faculty have none.
        assertEquals(
            listOf("Ravi Kumar\n9000000011\nStudent, Roll no. 101", "Riya Sharma\n9000000012\nStudent, Roll no. 102", "Meera Iyer\n9000000021\nFaculty"),
            members(screen)
        )
    }

    @Test
    fun addingAStudentChecksEachFieldInOrderThenAddsThem() {
        val screen = batchScreen()
        screen.findViewById<View>(R.id.tvAddStudent).performClick()
        val dialog = dialog()
        val fields = listOf(R.id.etStudName to "Enter Name", R.id.etStudPassword to "Enter Password",
            R.id.etStudPhone to "Enter Phone No.", R.id.etRollNu to "Enter Roll no.")
        val values = listOf("Neha Gupta", "neha123", "9000000031", "103")
        for ((i, field) in fields.withIndex()) {
            dialog.findViewById<View>(R.id.tvSubmit).performClick()
            // One error at a time: only this field's
            fields.forEachIndexed { j, (id, error) ->
                assertEquals(if (j == i) error else null, dialog.findViewById<EditText>(id).error?.toString())
            }
            // While any field fails, the dialog stays open.
            assertTrue(dialog.isShowing)
            // Clearing the error by hand lets the next pass assert that only the next field
            // carries one.
            dialog.findViewById<EditText>(field.first).apply { setText(values[i]); setError(null) }
        }
        submitAndReload(screen)
        assertFalse(dialog.isShowing)
        assertTrue(members(screen).contains("Neha Gupta\n9000000031\nStudent, Roll no. 103"))
    }

    @Test
    fun addingAFacultyMemberNeedsNoRollNumber() {
        val screen = batchScreen()
        screen.findViewById<View>(R.id.tvAddFaculty).performClick()
        // The faculty dialog uses the same field ids as the student dialog, with the roll number
        // hidden, so three fields are enough to submit.
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.etRollNu).visibility)
        dialog().findViewById<EditText>(R.id.etStudName).setText("Vikram Rao")
        dialog().findViewById<EditText>(R.id.etStudPassword).setText("vikram123")
        dialog().findViewById<EditText>(R.id.etStudPhone).setText("9000000041")
        submitAndReload(screen)
        assertTrue(members(screen).contains("Vikram Rao\n9000000041\nFaculty"))
    }

    @Test
    fun editingTheBatchSavesNameAndType() {
        val screen = batchScreen()
        screen.findViewById<View>(R.id.tvEditBatch).performClick()
        val dialog = dialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.llBType).visibility)
        val name = dialog.findViewById<EditText>(R.id.etBatchName)
        assertEquals("JEE 2027 Morning", name.text.toString())
        // An empty name is rejected with an error and keeps the dialog open.
        name.setText("")
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("Enter Batch Name", name.error)
        assertTrue(dialog.isShowing)
        name.setText("JEE 2027 Evening")
        // Checking rbPrivate must store isPublic as false on batch b1.
        dialog.findViewById<RadioButton>(R.id.rbPrivate).isChecked = true
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        val batch = backend.list("batches").map { it.asJsonObject }.single { it.get("_id").asString == "b1" }
        // The wait ends when the record's name changes. Only then are the heading and the type
        // checked.
        waitFor { batch.get("name").asString == "JEE 2027 Evening" }
        assertEquals("JEE 2027 Evening", screen.findViewById<TextView>(R.id.tvToolbarHeading).text.toString())
        assertFalse(batch.get("isPublic").asBoolean)
    }

    @Test
    fun editingAFacultyMemberSavesNameAndPhone() {
        val screen = batchScreen()
        val llList = screen.findViewById<LinearLayout>(R.id.llList)
        // Row 0 is a student and its edit control is hidden. Row 2 is the faculty member, whose
        // control opens the edit dialog.
        assertEquals(View.GONE, llList.getChildAt(0).findViewById<View>(R.id.tvEditUser).visibility)
        llList.getChildAt(2).findViewById<View>(R.id.tvEditUser).performClick()
        val dialog = dialog()
        assertEquals("Meera Iyer", dialog.findViewById<EditText>(R.id.etF_name).text.toString())
        assertEquals("9000000021", dialog.findViewById<EditText>(R.id.etF_phone).text.toString())
        dialog.findViewById<EditText>(R.id.etF_phone).setText("")
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        // An emptied phone is flagged before any save happens.
        assertEquals("Enter Phone No.", dialog.findViewById<EditText>(R.id.etF_phone).error)
        dialog.findViewById<EditText>(R.id.etF_name).setText("Meera S. Iyer")
        dialog.findViewById<EditText>(R.id.etF_phone).setText("9000000022")
        submitAndReload(screen)
        // The edited member keeps its place as the third row.
        assertEquals("Meera S. Iyer\n9000000022\nFaculty", members(screen)[2])
    }

    @Test
    fun aChangedPasswordSignsIn() {
        val screen = batchScreen()
        val llList = screen.findViewById<LinearLayout>(R.id.llList)
        llList.getChildAt(2).findViewById<View>(R.id.tvPassword).performClick()
        val dialog = dialog()
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("Enter Password", dialog.findViewById<EditText>(R.id.pswd1).error)
        dialog.findViewById<EditText>(R.id.pswd1).setText("newpass1")
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        assertFalse(dialog.isShowing)
        waitFor { backend.list("users").map { it.asJsonObject }.single { it.get("id").asString == "f1" }.get("password").asString == "newpass1" }
        signIn("9000000021", "newpass1")
    }
}
