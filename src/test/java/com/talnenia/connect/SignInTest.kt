/*
 * Runs sign-in through the login screen. An accepted sign-in must store the user's id, role and
 * organization in Prefs and open the admin dashboard showing the user's name. Empty fields or
 * refused credentials must keep the screen open, show a field error or the server's toast, and
 * store no token.
 */
package com.talnenia.connect

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.AdminDashBoardActivity
import com.talnenia.connect.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTest() {

    @Test
    fun signInStoresTheUserAndOpensTheDashboard() {
        val login = signIn()
        assertEquals("u1", Prefs.getString("user_id", ""))
        // The backend's login route accepts only roles 2 and 3.
        assertEquals(2, Prefs.getInt("user_role", 0))
        assertEquals("org1", Prefs.getString("my_organization", ""))
        val dashboard = next(login, AdminDashBoardActivity::class.java)
        assertEquals("Asha Admin", dashboard.findViewById<TextView>(R.id.tvExpand).text.toString())
    }

    @Test
    fun blankFieldsAndRefusedSignInStay() {
        val login = start(LoginActivity::class.java)
        val phone = login.findViewById<EditText>(R.id.etPhone)
        val password = login.findViewById<EditText>(R.id.etPassword)
        login.findViewById<View>(R.id.btLogin).performClick()
        assertEquals("Enter Phone No.", phone.error)
        phone.setText("9000000001")
        login.findViewById<View>(R.id.btLogin).performClick()
        assertEquals("Enter Password", password.error)
        password.setText("wrong")
        login.findViewById<View>(R.id.btLogin).performClick()
        // The refusal comes back from a network call, so the toast is awaited rather than read at
        // once.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertEquals("", Prefs.getString("token", ""))
    }
}
