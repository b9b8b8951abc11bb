/*
 * Typed lookups for the admin doubts layout. Each read calls findViewById on the activity, so it
 * needs that layout already set.
 */
package kotlinx.android.synthetic.main.activity_admin_doubts

// View accessors of the layout, as the Kotlin Android Extensions import brings them

import com.connect.talnenia.R
import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

val Activity.tvToolbarHeading: TextView get() = findViewById(R.id.tvToolbarHeading)
val Activity.imgBack: ImageView get() = findViewById(R.id.imgBack)
/**
 * The declared type must match the layout element's real class, or the read fails.
 */
val Activity.btToolbarBack: LinearLayout get() = findViewById(R.id.btToolbarBack)
val Activity.btFilter: Button get() = findViewById(R.id.btFilter)
val Activity.rvAdminDoubts: RecyclerView get() = findViewById(R.id.rvAdminDoubts)
