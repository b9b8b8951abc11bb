/*
 * Lets an admin search for students by name, mobile number or roll number and lists the matches.
 * When the keyboard's search action is pressed, the activity reads the label of the checked radio
 * button and sends the typed text to one of three request methods. Each of these adds the stored
 * organization id and a bearer token, then queues an asynchronous call through the shared
 * userService. A 200 answer installs a new ViewStudentsDetailsAdapter on rvViewStudents, while a
 * failure or any other code goes to showSearchFailed, which clears the list and shows a toast.
 */
package com.talnenia.connect.admin.views.search

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.search.ReqStudentDetailByPh
import com.talnenia.connect.admin.model.search.RespStudentDetailByPh
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminSearchActivity : AppCompatActivity() {


    /**
     * It is built once per activity instance and shared by the three search calls.
     */
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_search)

        val tvHeading = findViewById<TextView>(R.id.tvToolbarHeading)
        tvHeading.text = "Search Student"

        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setImageDrawable(getResources().getDrawable(R.drawable.content_back))

        tvHeading.setTextColor(getResources().getColor(R.color.content_text_color))

        val btToolbarBack = findViewById<LinearLayout>(R.id.btToolbarBack)
        btToolbarBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // This calls the superclass onBackPressed directly, so the toolbar button skips
                // any onBackPressed override in this class.
                super@AdminSearchActivity.onBackPressed()
            }
        })

        val etSearchStudent = findViewById<EditText>(R.id.etSearchStudent)
        etSearchStudent.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(
                textView: TextView?,
                actionId: Int,
                keyEvent: KeyEvent?
            ): Boolean {
                var handled = false
                // Only the search action is consumed; any other action returns false so the system
                // handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // toggleSoftInput flips the keyboard's state. The keyboard is open while the
                    // user types, so this normally hides it before the search runs.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                    val radioGrp = findViewById<RadioGroup>(R.id.radioGrp)
                    // The label of the checked button picks the search, so one button must be
                    // checked. With none checked, checkedRadioButtonId is -1, findViewById finds
                    // no view, and reading its text fails.
                    val selectedId = radioGrp.checkedRadioButtonId
                    val radioBt = findViewById<RadioButton>(selectedId)
                    val text = radioBt.text
                    // Labels are matched exactly, including case and punctuation. A label that
                    // matches none of the three sends no request, but the action still counts as
                    // handled.
                    if (text == "Name") {
                        callDetailByName(findViewById<EditText>(R.id.etSearchStudent).text.toString())
                    } else if (text == "Mobile No.") {
                        callDetailByPhone(findViewById<EditText>(R.id.etSearchStudent).text.toString())
                    } else if (text == "Roll no.") {
                        callDetailByRollNo(findViewById<EditText>(R.id.etSearchStudent).text.toString())
                    }
                    handled = true
                }
                return handled
            }
        })
    }

    /**
     * This runs the mobile-number search. The request body carries only the org id from Prefs, the
     * number goes as a separate argument, and the header is "Bearer " followed by the saved token.
     */
    fun callDetailByPhone(ph: String) {
        val reqStudentDetail = ReqStudentDetailByPh()
        reqStudentDetail.orgId = Prefs.getString("my_organization", "")

        val token = "Bearer " + Prefs.getString("token", " ")
        val searchCall = userService.fetchStudentDetailByPh(token, ph, reqStudentDetail)
        // On Android, Retrofit delivers these callbacks on the main thread, so they can change
        // views directly.
        searchCall.enqueue(object : Callback<List<RespStudentDetailByPh>?> {
            override fun onFailure(
                call: Call<List<RespStudentDetailByPh>?>,
                t: Throwable
            ) {
                Log.i("search", "failed")
                showSearchFailed()
            }

            override fun onResponse(
                call: Call<List<RespStudentDetailByPh>?>,
                response: Response<List<RespStudentDetailByPh>?>
            ) {
                // Only a 200 response fills the list. Other codes empty it and say so, and a null
                // body on 200 throws at list!!.
                if(response.code() == 200){
                    val list = response.body()
                    // Each success sets a fresh layout manager and adapter, which replaces any
                    // earlier results rather than adding to them.
                    findViewById<RecyclerView>(R.id.rvViewStudents).layoutManager = LinearLayoutManager(this@AdminSearchActivity, RecyclerView.VERTICAL, false)
                    findViewById<RecyclerView>(R.id.rvViewStudents).adapter = ViewStudentsDetailsAdapter(this@AdminSearchActivity, list!!)

                } else {
                    showSearchFailed()
                }
            }
        })
    }

    /**
     * This follows the same flow and response handling as callDetailByPhone, but the text goes to
     * the name endpoint.
     */
    fun callDetailByName(name: String) {
        val reqStudentDetail = ReqStudentDetailByPh()
        reqStudentDetail.orgId = Prefs.getString("my_organization", "")

        val token = "Bearer " + Prefs.getString("token", " ")
        val searchCall = userService.fetchStudentDetailByName(token, name, reqStudentDetail)
        searchCall.enqueue(object : Callback<List<RespStudentDetailByPh>?> {
            override fun onFailure(
                call: Call<List<RespStudentDetailByPh>?>,
                t: Throwable
            ) {
                Log.i("search", "failed")
                showSearchFailed()
            }

            override fun onResponse(
                call: Call<List<RespStudentDetailByPh>?>,
                response: Response<List<RespStudentDetailByPh>?>
            ) {
                if(response.code() == 200){
                    val list = response.body()
                    findViewById<RecyclerView>(R.id.rvViewStudents).layoutManager = LinearLayoutManager(this@AdminSearchActivity, RecyclerView.VERTICAL, false)
                    findViewById<RecyclerView>(R.id.rvViewStudents).adapter = ViewStudentsDetailsAdapter(this@AdminSearchActivity, list!!)

                } else {
                    showSearchFailed()
                }
            }
        })
    }

    /**
     * This follows the same flow as callDetailByPhone, with the text sent to the roll-number
     * endpoint. The request type named for phone search is reused for all three searches.
     */
    fun callDetailByRollNo(roll: String) {
        val reqStudentDetail = ReqStudentDetailByPh()
        reqStudentDetail.orgId = Prefs.getString("my_organization", "")

        val token = "Bearer " + Prefs.getString("token", " ")
        val searchCall = userService.fetchStudentDetailByRoll(token, roll, reqStudentDetail)
        searchCall.enqueue(object : Callback<List<RespStudentDetailByPh>?> {
            override fun onFailure(
                call: Call<List<RespStudentDetailByPh>?>,
                t: Throwable
            ) {
                Log.i("search", "failed")
                showSearchFailed()
            }

            override fun onResponse(
                call: Call<List<RespStudentDetailByPh>?>,
                response: Response<List<RespStudentDetailByPh>?>
            ) {
                if(response.code() == 200){
                    val list = response.body()
                    findViewById<RecyclerView>(R.id.rvViewStudents).layoutManager = LinearLayoutManager(this@AdminSearchActivity, RecyclerView.VERTICAL, false)
                    findViewById<RecyclerView>(R.id.rvViewStudents).adapter = ViewStudentsDetailsAdapter(this@AdminSearchActivity, list!!)

                } else {
                    showSearchFailed()
                }
            }
        })
    }

    /** Failures and answers other than 200 empty the list, so no earlier results pass as these. */
    private fun showSearchFailed() {
        findViewById<RecyclerView>(R.id.rvViewStudents).adapter = null
        Toast.makeText(this, "Search failed", Toast.LENGTH_SHORT).show()
    }
}
