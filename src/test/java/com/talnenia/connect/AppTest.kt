package com.talnenia.connect

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.squareup.picasso.PicassoProvider
import com.talnenia.connect.admin.views.AdminDashBoardActivity
import com.talnenia.connect.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.backend.Backend

/** Runs the app against the backend stand-in, on a loopback port of its own for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startBackend() {
        backend = Backend().start()
        System.setProperty("talnenia.baseUrl", backend.base)
        System.setProperty("talnenia.videoHost", backend.base)
        // Robolectric installs no manifest provider; Picasso.get() needs this one
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.connect.talnenia.com.squareup.picasso")
    }

    @After
    fun stopAll() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        backend.stop()
        stopKoin()
    }

    /** Runs the main looper until [done] holds; the HTTP calls run on other threads. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out", done())
    }

    /** Lays [list] out on a tall screen and returns its rows. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The text of the TextView [id] in [row]. */
    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent)
        controllers.add(controller)
        return controller.setup().get()
    }

    /** Starts the activity that [from] started last, as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertTrue(intent.component!!.className, intent.component!!.className == type.name)
        return start(type, intent)
    }

    /** Signs in through the sign-in screen, as the app starts; the admin by default. */
    fun signIn(phone: String = "9000000001", password: String = "admin123"): LoginActivity {
        val login = start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<View>(R.id.btLogin).performClick()
        waitFor { login.isFinishing }
        return login
    }

    /** Signs in as the admin and opens [screen] from the dashboard's [card]. */
    fun <T : Activity> fromDashboard(card: Int, screen: Class<T>): T {
        val dashboard = next(signIn(), AdminDashBoardActivity::class.java)
        dashboard.findViewById<View>(card).performClick()
        return next(dashboard, screen)
    }
}
