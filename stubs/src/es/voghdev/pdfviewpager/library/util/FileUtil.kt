/* Stand-in for pdfviewpager (no registry serves it). */
package es.voghdev.pdfviewpager.library.util

object FileUtil {
    /** The text after the URL's last '/'. */
    fun extractFileNameFromURL(url: String?): String = url!!.substring(url.lastIndexOf('/') + 1)
}
