/*
 * Lookups made on a single doubt row's view rather than on an activity, so an adapter can reach a
 * row's children through its itemView. Each read searches that row's subtree again. Because the
 * lookup is scoped to the given view, each row returns its own children.
 */
package kotlinx.android.synthetic.main.admin_doubts_adapter.view

// View accessors of the layout, as the Kotlin Android Extensions import brings them

import com.connect.talnenia.R
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.curioustechizen.ago.RelativeTimeTextView

val View.rlDoubtDetail: RelativeLayout get() = findViewById(R.id.rlDoubtDetail)
val View.doubtTextLayout: LinearLayout get() = findViewById(R.id.doubtTextLayout)
val View.imgUserImageOne: ImageView get() = findViewById(R.id.imgUserImageOne)
val View.tvUserNameOne: TextView get() = findViewById(R.id.tvUserNameOne)
val View.tvQueAskedOne: TextView get() = findViewById(R.id.tvQueAskedOne)
val View.doubtsImgLayout: LinearLayout get() = findViewById(R.id.doubtsImgLayout)
val View.imgUserImageTwo: ImageView get() = findViewById(R.id.imgUserImageTwo)
val View.tvUserNameTwo: TextView get() = findViewById(R.id.tvUserNameTwo)
val View.imgDoubt: ImageView get() = findViewById(R.id.imgDoubt)
val View.tvQueAskedTwo: TextView get() = findViewById(R.id.tvQueAskedTwo)
val View.tvReplyCount: TextView get() = findViewById(R.id.tvReplyCount)
/**
 * The declared RelativeTimeTextView comes from the ago library, which shows a time as text
 * relative to now.
 */
val View.timestamp: RelativeTimeTextView get() = findViewById(R.id.timestamp)
val View.tvSubject: TextView get() = findViewById(R.id.tvSubject)
