/*
 * Checks the admin dashboard reached through a real sign-in. It checks which cards each role sees,
 * where each card and the search icon lead, what logout erases and what it keeps, and that support
 * reaches the Intercom SDK. Card targets are read from Robolectric's record of started activities,
 * with no need to start each screen. Logout is checked against every store it touches: Prefs,
 * Hawk, the app database, and the task stack.
 */
package com.talnenia.connect

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.connect.talnenia.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.AdminDashBoardActivity
import com.talnenia.connect.admin.views.attendance.TakeAttendanceActivity
import com.talnenia.connect.admin.views.batch.AdminBatchActivity
import com.talnenia.connect.admin.views.content.AdminContentActivity
import com.talnenia.connect.admin.views.doubts.AdminDoubtsActivity
import com.talnenia.connect.admin.views.enquiry.AdminEnquiryActivity
import com.talnenia.connect.admin.views.events.AdminEventsActivity
import com.talnenia.connect.admin.views.leave.AdminLeaveActivity
import com.talnenia.connect.admin.views.quiz.AdminQuizActivity
import com.talnenia.connect.admin.views.search.AdminSearchActivity
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class DashboardTest : AppTest() {
    /**
     * These cards are hidden for a teacher and shown for the admin.
     */
    private val roleCards = listOf(R.id.cdLeave, R.id.cdEvent, R.id.cdEnquiry, R.id.cdBatches)

    private fun dashboard(phone: String = "9000000001", password: String = "admin123") =
        next(signIn(phone, password), AdminDashBoardActivity::class.java)

    @Test
    fun aTeacherSeesNoLeaveEventsEnquiryOrBatches() {
        val teacher = dashboard("9000000002", "teach123")
        // tvExpand shows the signed-in user's name.
        assertEquals("Tarun Teacher", teacher.findViewById<TextView>(R.id.tvExpand).text.toString())
        roleCards.forEach { assertEquals(View.GONE, teacher.findViewById<View>(it).visibility) }
        listOf(R.id.cdAttendance, R.id.cdContent, R.id.cdQuiz, R.id.cdDoubts).forEach {
            assertEquals(View.VISIBLE, teacher.findViewById<View>(it).visibility)
        }
        // Signing in again as admin within the same test shows that the cards depend on the
        // account.
        val admin = dashboard()
        roleCards.forEach { assertEquals(View.VISIBLE, admin.findViewById<View>(it).visibility) }
    }

    @Test
    fun everyCardAndTheSearchIconOpenTheirScreen() {
        val dashboard = dashboard()
        val targets = mapOf(
            R.id.imgAdminSearch to AdminSearchActivity::class.java, R.id.cdAttendance to TakeAttendanceActivity::class.java,
            R.id.cdContent to AdminContentActivity::class.java, R.id.cdLeave to AdminLeaveActivity::class.java,
            R.id.cdEvent to AdminEventsActivity::class.java, R.id.cdEnquiry to AdminEnquiryActivity::class.java,
            R.id.cdQuiz to AdminQuizActivity::class.java, R.id.cdBatches to AdminBatchActivity::class.java,
            R.id.cdDoubts to AdminDoubtsActivity::class.java
        )
        for ((id, screen) in targets) {
            dashboard.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each pass checks only its own
            // click.
            assertEquals(screen.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        }
        for ((title, screen) in mapOf("Attendance" to TakeAttendanceActivity::class.java, "Leave" to AdminLeaveActivity::class.java,
            "Events" to AdminEventsActivity::class.java, "Enquiry" to AdminEnquiryActivity::class.java)) {
            // These four screens are started directly to check their toolbar heading and that the
            // back control finishes them.
            val activity = start(screen)
            assertEquals(title, activity.findViewById<TextView>(R.id.tvToolbarHeading).text.toString())
            activity.findViewById<View>(R.id.btToolbarBack).performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun logoutEmptiesPrefsHawkAndTheDatabaseButKeepsThePushToken() {
        val dashboard = dashboard()
        val context = RuntimeEnvironment.getApplication()
        // Seeds every store that logout touches, plus a push token that must survive.
        Prefs.putString("firebase_token", "push-123")
        Prefs.putBoolean("quizshowcase", false)
        Hawk.put("passagequestion", hashMapOf("q" to "p"))
        context.openOrCreateDatabase(ApplicationDao.DATABASE, 0, null).use { it.execSQL("CREATE TABLE t (x INTEGER)") }

        dashboard.findViewById<View>(R.id.tvLogout).performClick()

        // The push token stays, while the session token and the user id read as empty.
        assertEquals("push-123", Prefs.getString("firebase_token", ""))
        assertEquals("", Prefs.getString("token", ""))
        assertEquals("", Prefs.getString("user_id", ""))
        listOf("dashboardshowcase", "quizshowcase", "practiceshowcase", "askdoubtshowcase").forEach {
            // Each showcase flag reads true even with a default of false, including quizshowcase,
            // which was set to false above. So logout writes these flags as true rather than
            // removing them.
            assertTrue(it, Prefs.getBoolean(it, false))
        }
        assertEquals(0L, Hawk.count())
        // Hawk is emptied and the database file is deleted.
        assertFalse(context.databaseList().contains(ApplicationDao.DATABASE))
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast())
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // Sign-in starts in a fresh task with the old one cleared, and the dashboard finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun supportReachesTheInitialisedIntercomSdk() {
        val dashboard = dashboard()
        // Logs are cleared first so that only the support click's output is searched.
        ShadowLog.clear()
        dashboard.findViewById<View>(R.id.btSupport).performClick()
        // A condition that always holds still makes waitFor idle the main looper before the logs
        // are read.
        waitFor { true }
        // The help center's address comes from Intercom's servers, out of reach here
        assertTrue(ShadowLog.getLogs().joinToString("\n") { it.tag + ": " + it.msg }, ShadowLog.getLogs().any { it.msg.contains("Could not open Help Center") })
    }
}
