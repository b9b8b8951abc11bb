/* Stand-in for pdfviewpager (no registry serves it): downloads the PDF into the cache directory, then
 * reports to its listener on the main thread; the pages show through PDFPagerAdapter. */
package es.voghdev.pdfviewpager.library

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * A thread started on construction saves the URL's body to the cache directory, posting progress,
 * success or failure to the listener on the main thread.
 */
class RemotePDFViewPager(context: Context, url: String, listener: DownloadFile.Listener) : ViewPager(context) {
    init {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode != 200) throw IOException("HTTP " + connection.responseCode)
                val total = connection.contentLength
                val file = File(context.cacheDir, FileUtil.extractFileNameFromURL(url))
                var done = 0
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            main.post { listener.onProgressUpdate(done, total) }
                        }
                    }
                }
                main.post { listener.onSuccess(url, file.absolutePath) }
            } catch (e: Exception) {
                main.post { listener.onFailure(e) }
            }
        }.start()
    }
}
