/*
 * Handles a tap on one file row: it reads the file URL from the first folder in the shared
 * response holder, opens PDFs in ViewPdfActivity and downloads anything else. Before a download it
 * fills the activity's downloadList. If storage permission must be requested first, the activity's
 * permission result handler can then download that same list once access is granted.
 */
package com.talnenia.connect.views

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.talnenia.connect.model.content.RespFolderWiseContent
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.CheckPermission
import com.talnenia.connect.utils.FileDownloader
import kotlin.jvm.internal.Ref

class FolderFileClickListener(
    private val callback: FolderWiseContentCallback,
    private val resp: Ref.ObjectRef<List<RespFolderWiseContent>>
) : ChapterSelectListner {
    override fun click(pos: Int) {

        // Only element 0 of the response is used, and pos indexes its files; a null anywhere along
        // this chain throws.
        val url = resp.element[0].files!![pos]!!.url!!
        val parsedUrl = Uri.parse(url)

        if (callback.activity.getMimeType(callback.activity, parsedUrl) == "pdf") {
            Log.d("devlog", "Opening pdf...")

            val intent = Intent(callback.activity, ViewPdfActivity::class.java)
            intent.putExtra("url", resp.element[0].files!![pos]!!.url!!)
            intent.putExtra("fileName", url.substring(url.lastIndexOf('/') + 1))
            callback.activity.startActivity(intent)
        }else{
            callback.activity.downloadList.clear()
            callback.activity.downloadList.add(resp.element[0].files!![pos]!!.url!!)

            // Checking if storage permissions are already granted
            if (CheckPermission.readAndWriteExternalStorage(callback.activity)) {
                if (callback.activity.downloadList.isNotEmpty()) {
                    FileDownloader.downloadAll(callback.activity.downloadList, callback.activity)
                    Toast.makeText(callback.activity, "Downloading ...", Toast.LENGTH_SHORT).show()
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    callback.activity.requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        1
                    )
                }
            }

        }

    }
}
