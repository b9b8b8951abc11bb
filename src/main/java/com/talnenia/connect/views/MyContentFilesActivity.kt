/*
 * Shows the files of one folder. onCreate reads the folder id from the intent and starts an
 * asynchronous fetch whose result is handled by FolderWiseContentCallback, which receives this
 * activity. The activity also acts as shared state for that flow: it holds downloadList for the
 * click listener and answers getMimeType. It finishes a pending download when storage permission
 * is granted.
 */
package com.talnenia.connect.views

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.content.ReqFolderWiseContent
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.FileDownloader
import java.io.File

class MyContentFilesActivity : AppCompatActivity() {

    var folder = ""
    val userService = ApiUtils.getUserService()
    var downloadList = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_content_files)

        // The folderid extra is required; if it is missing, this throws.
        folder = intent.getStringExtra("folderid")!!

        callFolderWiseContentApi(folder)

        val headerName = findViewById<TextView>(R.id.tvToolbarHeading)
        headerName.text = "Content"

        findViewById<LinearLayout>(R.id.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

    }

    fun callFolderWiseContentApi(f : String) {

        // The saved token is sent as a bearer authorization header, with the folder id in the
        // request body.
        val token_value = Prefs.getString("token", " ")
        val header = "Bearer $token_value"
        val request_body = ReqFolderWiseContent()

        request_body.folderId = f

        val folCall = userService.fetchFolderWiseContent(header, request_body)

        // enqueue returns at once and the response arrives later on the callback, so the list is
        // not yet filled when onCreate ends.
        folCall.enqueue(FolderWiseContentCallback(this))

    }

    //Permission Results
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (grantResults.isNotEmpty()) {

            // Only the first result is checked; the click listener requests write permission
            // first, so index 0 is write access. downloadList still holds the URL stored before
            // the request was made.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.i("grant", grantResults[0].toString())

                FileDownloader.downloadAll(downloadList, this)

            } else {
                Toast.makeText(this, "Write Access Denied", Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            Toast.makeText(this, "Write Access Denied", Toast.LENGTH_SHORT).show()
        }
    }

    //Grabbing extentions
    fun getMimeType(context: Context, uri: Uri): String? {
        val extension: String = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //If scheme is a content
            val mime = MimeTypeMap.getSingleton()
            mime.getExtensionFromMimeType(context.contentResolver.getType(uri))!!
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters.
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
        }
        return extension
    }
}
