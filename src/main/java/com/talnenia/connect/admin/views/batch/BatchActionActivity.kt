/*
 * Shows one batch's members and sends the dialogs' changes to the server. The dialogs never call
 * back directly: their click listeners post EventBus events, and the onMessageEvent overloads
 * receive them on the main thread while the activity is started. Each handler enqueues a request
 * with a RefreshCallback; a RefreshEvent makes loadUsers rebuild the list. The events carry no
 * batch member or member type, so addFlag and editing carry that from the button or row that
 * opened the dialog to the handler.
 */
package com.talnenia.connect.admin.views.batch

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.UsersItem
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.RefreshCallback
import com.talnenia.connect.utils.events.EditBatchEvent
import com.talnenia.connect.utils.events.EditFacultyEvent
import com.talnenia.connect.utils.events.RefreshEvent
import com.talnenia.connect.utils.events.StudentAddEvent
import com.talnenia.connect.views.TitledActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A batch's students and faculty, and the dialogs that change them and the batch. */
class BatchActionActivity : TitledActivity("", R.layout.activity_batch_action) {

    private val userService = ApiUtils.getUserService()
    private val token get() = "Bearer " + Prefs.getString("token", " ")
    var batchId = ""
    var batchName = ""
    /** The flag of the add dialog last opened: 1 adds a student, 2 a faculty member. */
    var addFlag = 1
    /** The member whose EditFacultyDialog is open. */
    var editing: UsersItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must put "batchid" in the intent; without it the !! throws and the screen
        // does not open.
        batchId = intent.getStringExtra("batchid")!!
        // The name is optional and only sets the title; an absent one leaves it blank.
        batchName = intent.getStringExtra("batchName") ?: ""
        findViewById<TextView>(R.id.tvToolbarHeading).text = batchName
        findViewById<TextView>(R.id.tvAddStudent).setOnClickListener {
            addFlag = 1
            // The flag is stored as well as passed to the dialog, because StudentAddEvent does not
            // say whether a student or a faculty member was entered.
            AddStudentDialog().showDialog(this, batchName, "Add Student", 1)
        }
        findViewById<TextView>(R.id.tvAddFaculty).setOnClickListener {
            addFlag = 2
            AddStudentDialog().showDialog(this, batchName, "Add Faculty", 2)
        }
        findViewById<TextView>(R.id.tvEditBatch).setOnClickListener {
            // Flag 4 makes EditBatchClickListener read the public/private choice, so the event
            // carries isPublic as well as the name.
            EditBatchDialog().showDialog(this, batchName, "Edit Batch", 4)
        }
        loadUsers()
    }

    fun loadUsers() {
        userService.fetchBatchUsers(token, batchId).enqueue(object : Callback<List<UsersItem>> {
            override fun onResponse(call: Call<List<UsersItem>>, response: Response<List<UsersItem>>) {
                if (response.code() != 200) return
                val llList = findViewById<LinearLayout>(R.id.llList)
                // A reload replaces the rows; without this each RefreshEvent would append the list
                // again.
                llList.removeAllViews()
                for (item in response.body().orEmpty()) {
                    val row = layoutInflater.inflate(R.layout.batch_user_row, llList, false)
                    val faculty = item.type == "faculty"
                    // A faculty row reads name, phone and "Faculty" on three lines; a student row
                    // ends with "Student, Roll no. " and the roll number.
                    row.findViewById<TextView>(R.id.tvUserName).text = item.users?.name + "\n" + item.users?.phone +
                        if (faculty) "\nFaculty" else "\nStudent, Roll no. " + item.rollNo
                    val tvEditUser = row.findViewById<TextView>(R.id.tvEditUser)
                    // Only faculty rows can be edited; student rows hide the button.
                    tvEditUser.visibility = if (faculty) View.VISIBLE else View.GONE
                    tvEditUser.setOnClickListener {
                        // Set before the dialog opens, because the EditFacultyEvent handler reads
                        // it to find whose name and phone to change.
                        editing = item
                        EditFacultyDialog().showDialog(this@BatchActionActivity, item)
                    }
                    row.findViewById<TextView>(R.id.tvPassword).setOnClickListener {
                        ChangePasswordDialog().showDialog(this@BatchActionActivity, item.users!!.id!!)
                    }
                    llList.addView(row)
                }
            }

            override fun onFailure(call: Call<List<UsersItem>>, t: Throwable) {
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: StudentAddEvent) {
        // The member type comes from addFlag: 2 sends "faculty", any other value "student".
        val body = hashMapOf<String, Any?>(
            "name" to event.name, "password" to event.password, "phone" to event.phone,
            "rollNo" to event.rollNo, "type" to if (addFlag == 2) "faculty" else "student"
        )
        userService.addBatchUser(token, batchId, body).enqueue(RefreshCallback(this, "Added"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EditBatchEvent) {
        // The title shows the new name at once, before the server answers.
        batchName = event.name
        findViewById<TextView>(R.id.tvToolbarHeading).text = batchName
        userService.editBatch(token, batchId, hashMapOf("name" to event.name, "isPublic" to event.isPublic))
            .enqueue(RefreshCallback(this, "Batch saved"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EditFacultyEvent) {
        // Relies on editing having been set by the row's edit button before the dialog was shown.
        userService.editUser(token, editing!!.users!!.id!!, hashMapOf("name" to event.name, "phone" to event.phone))
            .enqueue(RefreshCallback(this, "Saved"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshEvent) {
        loadUsers()
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop; an event posted while the activity is
        // stopped is not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
