/*
 * Displays a remote PDF in a pager. onCreate reads the URL and title from the intent and builds a
 * RemotePDFViewPager, which downloads the file and reports back through the DownloadFile.Listener
 * methods. On success the pager gets an adapter and is added to the layout; on failure only a
 * message is shown. The progress bar shown at start is hidden in either case.
 */
package com.talnenia.connect.views

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil

class ViewPdfActivity : AppCompatActivity(), DownloadFile.Listener {
    lateinit var remotePDFViewPager: RemotePDFViewPager
    var adapter: PDFPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pdf)

        // FLAG_SECURE keeps screenshots and non-secure displays from showing the window's content.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        val url = intent.getStringExtra("url")!!
        val fileName = intent.getStringExtra("fileName")

        findViewById<TextView>(R.id.textvToolbarHeading).text= fileName

        findViewById<LinearLayout>(R.id.buttonToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        Log.d("devlog", url)

        findViewById<ProgressBar>(R.id.pdfProgress).visibility = View.VISIBLE
        initViewer(url)

    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter exists only after a successful download, so it is checked for null before it
        // is closed.
        if (adapter != null) adapter!!.close()
    }

    private fun initViewer(fileUrl: String) {
        remotePDFViewPager = RemotePDFViewPager(this, fileUrl, this)
        // The pager is not added to the layout here; onSuccess attaches it once the file is ready,
        // and the id is set beforehand.
        remotePDFViewPager.id = R.id.pdfViewPager
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        findViewById<ProgressBar>(R.id.pdfProgress).visibility = View.INVISIBLE

        adapter = PDFPagerAdapter(
            this,
            FileUtil.extractFileNameFromURL(url)
        )
        remotePDFViewPager.adapter = adapter
        findViewById<RelativeLayout>(R.id.pdfRoot).addView(
            remotePDFViewPager,
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        Log.d("devlog", "Success")
    }

    override fun onFailure(e: Exception?) {
        findViewById<ProgressBar>(R.id.pdfProgress).visibility = View.INVISIBLE
        Log.d("devlog", "PDF Fail $e")
        Toast.makeText(this, "Error occurred!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Progress is ignored; the bar only changes visibility on success or failure.
     */
    override fun onProgressUpdate(progress: Int, total: Int) {}
}
