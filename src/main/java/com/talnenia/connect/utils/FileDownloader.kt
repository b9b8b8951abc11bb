/*
 * Wraps the platform DownloadManager to queue downloads, and maps a URI to a file extension
 * through MimeTypeMap.
 */
package com.talnenia.connect.utils

import android.app.DownloadManager
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import java.io.File

object FileDownloader {
    /** Queues one DownloadManager request a URL, saved under Downloads by its file name. */
    fun downloadAll(urls: List<String>, context: Context) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Each URL becomes its own request; enqueue returns at once, and the system shows a
        // notification during and after the download.
        for (url in urls) {
            val uri = Uri.parse(url)
            manager.enqueue(
                DownloadManager.Request(uri)
                    .setTitle(uri.lastPathSegment)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.lastPathSegment)
            )
        }
    }

    /** The file's extension without the dot, as MyContentFilesActivity.getMimeType gives it. */
    fun getMimeType(context: Context, uri: Uri): String? =
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // A content URI has no usable path, so the resolver's MIME type is turned into an
            // extension; for example, application/pdf gives pdf.
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            // Other URIs use the suffix of their path, so a path ending in notes.pdf gives pdf.
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
        }
}
