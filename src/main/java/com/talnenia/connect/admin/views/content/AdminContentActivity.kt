/*
 * Lists the organisation's content folders and video classes in two separate lists. Both requests
 * are sent together in onCreate and share ListCallback, which differs only in the target list, the
 * screen a tap opens and the extra key. A folder opens MyContentFilesActivity with "folderid", a
 * class opens VideoDetailsActivity with "cid". Each response fills its own list, so they may
 * arrive in either order.
 */
package com.talnenia.connect.admin.views.content

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.content.ContentItem
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.views.MyContentFilesActivity
import com.talnenia.connect.views.TitledActivity
import com.talnenia.connect.views.content.VideoDetailsActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The organisation's content folders (opening their files) and video classes (opening their lectures). */
class AdminContentActivity : TitledActivity("Content", R.layout.activity_admin_content) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once here; both requests use the token current at creation.
        val token = "Bearer " + Prefs.getString("token", " ")
        val orgId = Prefs.getString("my_organization", "")
        val userService = ApiUtils.getUserService()
        userService.fetchFolders(token, orgId).enqueue(ListCallback(R.id.llFolders, MyContentFilesActivity::class.java, "folderid"))
        userService.fetchClasses(token, orgId).enqueue(ListCallback(R.id.llClasses, VideoDetailsActivity::class.java, "cid"))
    }

    /** Lists the items in [listId]; a tap opens [target] with the item's id under [key]. */
    private inner class ListCallback(val listId: Int, val target: Class<*>, val key: String) : Callback<List<ContentItem>> {
        override fun onResponse(call: Call<List<ContentItem>>, response: Response<List<ContentItem>>) {
            // A non-200 code, like a failure, leaves that list empty with no message.
            if (response.code() != 200) return
            val list = findViewById<LinearLayout>(listId)
            for (item in response.body().orEmpty()) {
                // The text_row layout's root must be a TextView for this cast to hold.
                val row = layoutInflater.inflate(R.layout.text_row, list, false) as TextView
                row.text = item.name
                row.setOnClickListener {
                    // The extra carries the item's _id under the key given for this list.
                    startActivity(Intent(this@AdminContentActivity, target).putExtra(key, item._id))
                }
                list.addView(row)
            }
        }

        override fun onFailure(call: Call<List<ContentItem>>, t: Throwable) {
        }
    }
}
