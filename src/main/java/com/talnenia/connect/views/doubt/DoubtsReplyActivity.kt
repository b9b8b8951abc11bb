/*
 * Loads one doubt by id with the saved token, then fills in the question text and one row per
 * answer once the backend answers 200 with a body. The id extra must be present because it is read
 * with !!. super.onCreate sets the layout, so the callback can find its views.
 */
package com.talnenia.connect.views.doubt

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.TitledActivity
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The doubt whose id comes as "VENUE_NAME", with its answers. */
class DoubtsReplyActivity : TitledActivity("Doubt", R.layout.activity_doubts_reply) {

    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val token = "Bearer " + Prefs.getString("token", " ")
        ApiUtils.getUserService().fetchDoubt(token, intent.getStringExtra("VENUE_NAME")!!).enqueue(object : Callback<Doubt> {
            override fun onResponse(call: Call<Doubt>, response: Response<Doubt>) {
                val doubt = response.body()
                if (response.code() != 200 || doubt == null) {
                    utils.showError("Could not load the doubt")
                    return
                }
                // The header shows the description, with the asker's name and the subject on a
                // second line.
                findViewById<TextView>(R.id.tvDoubt).text =
                    doubt.description + "\n" + doubt.askedBy.name + " · " + doubt.subject
                val llAnswers = findViewById<LinearLayout>(R.id.llAnswers)
                // Answers keep the order in which the backend sends them, and a null solutions
                // list adds no rows. Each row shows the answer text, then a dash and the author's
                // name.
                for (answer in doubt.solutions.orEmpty()) {
                    val row = layoutInflater.inflate(R.layout.text_row, llAnswers, false) as TextView
                    row.text = answer.description + "\n— " + answer.askedBy.name
                    llAnswers.addView(row)
                }
            }

            override fun onFailure(call: Call<Doubt>, t: Throwable) {
                utils.showError("Could not load the doubt")
            }
        })
    }
}
