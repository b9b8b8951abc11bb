/*
 * Typed view lookups for the admin dashboard layout, read as properties on any Activity. Each read
 * calls findViewById again, so it works only after the activity has set a layout containing that
 * id. Nothing is cached, and every read searches the view tree anew.
 */
package kotlinx.android.synthetic.main.activity_admin_dash_board

// View accessors of the layout, as the Kotlin Android Extensions import brings them

import com.connect.talnenia.R
import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView

/**
 * A caller that uses one view many times can keep the result in a local variable rather than
 * repeating the search.
 */
val Activity.tvExpand: TextView get() = findViewById(R.id.tvExpand)
val Activity.imgAdminSearch: ImageView get() = findViewById(R.id.imgAdminSearch)
val Activity.tvLogout: TextView get() = findViewById(R.id.tvLogout)
val Activity.cdAttendance: CardView get() = findViewById(R.id.cdAttendance)
val Activity.cdContent: CardView get() = findViewById(R.id.cdContent)
val Activity.cdLeave: CardView get() = findViewById(R.id.cdLeave)
val Activity.cdEvent: CardView get() = findViewById(R.id.cdEvent)
val Activity.cdEnquiry: CardView get() = findViewById(R.id.cdEnquiry)
val Activity.cdQuiz: CardView get() = findViewById(R.id.cdQuiz)
val Activity.cdBatches: CardView get() = findViewById(R.id.cdBatches)
val Activity.cdDoubts: CardView get() = findViewById(R.id.cdDoubts)
val Activity.btSupport: Button get() = findViewById(R.id.btSupport)
