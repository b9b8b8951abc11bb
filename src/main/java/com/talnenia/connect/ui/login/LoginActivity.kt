/*
 * Checks that both fields are filled, posts the phone and password to the login endpoint, and on a
 * 200 with a body saves the session values to Prefs before opening AdminDashBoardActivity. The
 * Retrofit call is asynchronous, so onCreate only wires the button, and everything after the press
 * runs in login and its callback. Failures reach the user through the injected Utils as a long
 * toast, using the server's own message when the error body carries one.
 */
package com.talnenia.connect.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.AdminDashBoardActivity
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Signs in with phone and password and stores what every other screen reads: "token", "user_id",
 * "userName", "user_role" and "my_organization".
 */
class LoginActivity : AppCompatActivity() {

    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val etPhone = findViewById<EditText>(R.id.etPhone)
        val etPassword = findViewById<EditText>(R.id.etPassword)
        findViewById<TextView>(R.id.btLogin).setOnClickListener {
            // Phone is checked before password, so only the first empty field gets an error; text
            // that is only whitespace counts as empty.
            if (etPhone.text.isNullOrBlank()) {
                etPhone.error = "Enter Phone No."
            } else if (etPassword.text.isNullOrBlank()) {
                etPassword.error = "Enter Password"
            } else {
                login(etPhone.text.toString(), etPassword.text.toString())
            }
        }
    }

    private fun login(phone: String, password: String) {
        ApiUtils.getUserService().login(hashMapOf("phone" to phone, "password" to password))
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    val body = response.body()
                    // A 200 without a body takes the error branch as well.
                    if (response.code() == 200 && body != null) {
                        Prefs.putString("token", body.get("token").asString)
                        Prefs.putString("user_id", body.get("user_id").asString)
                        Prefs.putString("userName", body.get("userName").asString)
                        Prefs.putInt("user_role", body.get("user_role").asInt)
                        Prefs.putString("my_organization", body.get("my_organization").asString)
                        // finish removes this screen, so Back from the dashboard does not return
                        // to sign-in.
                        startActivity(Intent(this@LoginActivity, AdminDashBoardActivity::class.java))
                        finish()
                    } else {
                        // The error body can be read only once, so it is read here. A non-blank
                        // body is parsed as a JSON object and its message string is shown; for
                        // example, {"message":"Wrong password"} shows Wrong password.
                        val error = response.errorBody()?.string()
                        utils.showError(
                            if (error.isNullOrBlank()) "Sign in failed"
                            else JsonParser.parseString(error).asJsonObject.get("message").asString
                        )
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    utils.showError("Sign in failed")
                }
            })
    }
}
