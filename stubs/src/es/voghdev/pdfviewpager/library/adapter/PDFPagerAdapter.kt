/* Stand-in for pdfviewpager (no registry serves it): one page a PDF page of the downloaded file, each
 * shown plainly as its number. */
package es.voghdev.pdfviewpager.library.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import java.io.File

class PDFPagerAdapter(private val context: Context, fileName: String) : PagerAdapter() {
    private var pages = Regex("/Type\\s*/Page(?![a-zA-Z])")
        .findAll(File(context.cacheDir, fileName).readText(Charsets.ISO_8859_1)).count()

    override fun getCount() = pages

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = TextView(context)
        page.gravity = Gravity.CENTER
        page.text = "Page ${position + 1} of $pages"
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any) = view === item

    fun close() {
        pages = 0
        notifyDataSetChanged()
    }
}
