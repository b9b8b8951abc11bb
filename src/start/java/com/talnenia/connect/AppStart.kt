package com.talnenia.connect

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.talnenia.connect.ui.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.Backend

/**
 * The app's start on this machine: Robolectric is the Android host, the backend stand-in serves it.
 * Starts the launcher activity and prints the texts its screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val backend = Backend().start()
        System.setProperty("talnenia.baseUrl", backend.base)
        System.setProperty("talnenia.videoHost", backend.base)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("--- " + activity.javaClass.simpleName + " (backend at " + backend.base + ")")
        show(activity.window.decorView)
        backend.stop()
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is EditText) println("[" + (view.text.ifEmpty { view.hint }) + "]")
        else if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
