/*
 * Shows the admin dashboard: it displays the stored user name, hides four cards for role 3, and
 * opens one screen per card tap. Shared preferences supply the name, the role and the support user
 * id. Logout clears preferences, Hawk storage and the database, then opens login in a fresh task.
 * The Firebase token survives logout because it is read before clearing and written back after.
 */
package com.talnenia.connect.admin.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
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
import com.talnenia.connect.utils.Utils
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import kotlinx.android.synthetic.main.activity_admin_dash_board.*
import org.koin.android.ext.android.inject

class AdminDashBoardActivity : AppCompatActivity() {

    /**
     * Both are resolved lazily from Koin on first use, so neither is created until a handler or
     * logout needs it.
     */
    private val utils by inject<Utils>()
    private val applicationDao by inject<ApplicationDao>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_dash_board)


        // The empty-string default leaves the header blank when no name was saved.
        tvExpand.text = Prefs.getString("userName", "")

        // Role 3 (teacher) does not see leave, events, enquiry and batches
        val role = Prefs.getInt("user_role", 2)
        // When no role is stored, the default of 2 applies, so every card stays visible.
        if (role == 3) {
            cdLeave.visibility = View.GONE
            cdEvent.visibility = View.GONE
            cdEnquiry.visibility = View.GONE
            cdBatches.visibility = View.GONE
        }

        imgAdminSearch.setOnClickListener {
            Intent(this, AdminSearchActivity::class.java).also {
                startActivity(it)
            }
        }

        tvLogout.setOnClickListener {
            // The token is read before clearing because Prefs.clear() wipes it too; putting it
            // back after the wipe keeps the device token across sessions.
            val token = Prefs.getString("firebase_token", "")
            val result = clearAppData()
            if (result) {
                Prefs.putString("firebase_token", token)
                // These four showcase flags are written again after the wipe rather than left at
                // their cleared defaults.
                Prefs.putBoolean("dashboardshowcase", true)
                Prefs.putBoolean("quizshowcase", true)
                Prefs.putBoolean("practiceshowcase", true)
                Prefs.putBoolean("askdoubtshowcase", true)
                utils.showMessage("Logged out")
                Intent(this, LoginActivity::class.java).run {
                    // CLEAR_TASK together with NEW_TASK removes the dashboard and any admin
                    // screens from the back stack, so Back from login cannot return to them.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(this)
                    // Inside run, this is the Intent, so finish() resolves to the Activity's own
                    // finish.
                    finish()
                }
            } else {
                utils.showError("Error while logging out")
            }
        }

        cdAttendance.setOnClickListener {
            Intent(this, TakeAttendanceActivity::class.java).also {
                startActivity(it)
            }
        }

        cdContent.setOnClickListener {
            Intent(this, AdminContentActivity::class.java).also {
                startActivity(it)
            }
        }

        cdLeave.setOnClickListener {
            Intent(this, AdminLeaveActivity::class.java).also {
                startActivity(it)
            }
        }

        cdEvent.setOnClickListener {
            Intent(this, AdminEventsActivity::class.java).also {
                startActivity(it)
            }
        }

        cdEnquiry.setOnClickListener {
            Intent(this, AdminEnquiryActivity::class.java).also {
                startActivity(it)
            }
        }

        cdQuiz.setOnClickListener {
            Intent(this, AdminQuizActivity::class.java).also {
                startActivity(it)
            }
        }

        cdBatches.setOnClickListener {
            Intent(this, AdminBatchActivity::class.java).also {
                startActivity(it)
            }
        }

        cdDoubts.setOnClickListener {
            Intent(this, AdminDoubtsActivity::class.java).also {
                startActivity(it)
            }
        }

        btSupport.setOnClickListener {
            // The stored user id is registered with Intercom on every tap, before the attributes
            // are updated and the help centre opens.
            val registration = Registration.create().withUserId(Prefs.getString("user_id", ""))
            Intercom.client().registerIdentifiedUser(registration)
            // The name and email are fixed values, not taken from the logged-in user's data.
            val userAttributes = UserAttributes.Builder()
                .withName("examplecorp")
                .withEmail("devs@examplecorp.example")
                .build()
            Intercom.client().updateUser(userAttributes)
            Intercom.client().displayHelpCenter()
        }

    }

    /**
     * Wipes preferences, Hawk storage and all database data in that order, and returns true once
     * all three return. An exception from any call propagates out of the logout handler instead of
     * yielding false.
     */
    private fun clearAppData(): Boolean {
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }


}
