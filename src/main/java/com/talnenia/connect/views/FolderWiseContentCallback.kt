/*
 * On a 200 it sets up rvContentFiles as a vertical list with a MyContentFilesAdapter over the
 * returned files. Other codes and failures leave the list as it was.
 */
package com.talnenia.connect.views

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.model.content.RespFolderWiseContent
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Binds a folder's files to MyContentFilesActivity's list when the backend answers 200. */
class FolderWiseContentCallback(val activity: MyContentFilesActivity) : Callback<List<RespFolderWiseContent>> {
    override fun onResponse(call: Call<List<RespFolderWiseContent>>, response: Response<List<RespFolderWiseContent>>) {
        if (response.code() == 200) {
            // The list is held in a Ref.ObjectRef that FolderFileClickListener also receives, so
            // the listener reads the same object that the adapter shows.
            val resp = Ref.ObjectRef<List<RespFolderWiseContent>>()
            resp.element = response.body()
            val rvContentFiles = activity.findViewById<RecyclerView>(R.id.rvContentFiles)
            rvContentFiles.layoutManager = LinearLayoutManager(activity)
            rvContentFiles.adapter = MyContentFilesAdapter(activity, resp.element, FolderFileClickListener(this, resp))
        }
    }

    override fun onFailure(call: Call<List<RespFolderWiseContent>>, t: Throwable) {
    }
}
