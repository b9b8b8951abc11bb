/*
 * Lookups for the MCQ quiz fragment's layout, each made through requireView(). Reading any of them
 * before the fragment has a view, or after its view is destroyed, throws IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_quiz_mcq

// View accessors of the layout, as the Kotlin Android Extensions import brings them

import com.connect.talnenia.R
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

val Fragment.tvQno: TextView get() = requireView().findViewById(R.id.tvQno)
val Fragment.tvType: TextView get() = requireView().findViewById(R.id.tvType)
val Fragment.flPassageBody: FrameLayout get() = requireView().findViewById(R.id.flPassageBody)
val Fragment.wbPassageBody: WebView get() = requireView().findViewById(R.id.wbPassageBody)
val Fragment.wbQuestion: WebView get() = requireView().findViewById(R.id.wbQuestion)
val Fragment.questionsRecyclerView: RecyclerView get() = requireView().findViewById(R.id.questionsRecyclerView)
