/*
 * Covers the content screens: a folder opened from the dashboard's Content card, its file rows,
 * the PDF viewer, and file downloads. Each test reaches the folder through the real sign-in and
 * dashboard path, then waits for the file list's adapter. Downloads are counted as requests handed
 * to the DownloadManager's Robolectric shadow. Storage permission is either granted up front or
 * answered by calling onRequestPermissionsResult directly.
 */
package com.talnenia.connect

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.content.AdminContentActivity
import com.talnenia.connect.views.MyContentFilesActivity
import com.talnenia.connect.views.ViewPdfActivity
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ContentTest : AppTest() {

    /** The dashboard's Content card, then the folder "Physics Notes". */
    private fun folderScreen(): MyContentFilesActivity {
        val content = fromDashboard(R.id.cdContent, AdminContentActivity::class.java)
        val folders = content.findViewById<LinearLayout>(R.id.llFolders)
        // Exactly one child in llFolders means the folder list has loaded with its single folder.
        waitFor { folders.childCount == 1 }
        assertEquals("Physics Notes", (folders.getChildAt(0) as TextView).text.toString())
        folders.getChildAt(0).performClick()
        val screen = next(content, MyContentFilesActivity::class.java)
        waitFor { screen.findViewById<RecyclerView>(R.id.rvContentFiles).adapter != null }
        return screen
    }

    private fun rows(screen: MyContentFilesActivity) = rows(screen.findViewById<RecyclerView>(R.id.rvContentFiles))

    /**
     * The number of requests queued with the system DownloadManager, used to tell whether a tap
     * started a download.
     */
    private fun queued() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount

    @Test
    fun aFolderListsItsFilesWithViewForAPdfAndDownloadForTheRest() {
        val (pdf, other) = rows(folderScreen())
        assertEquals("Kinematics notes", pdf.findViewById<TextView>(R.id.componentName).text.toString())
        assertEquals(View.VISIBLE, pdf.findViewById<View>(R.id.viewLabel).visibility)
        assertEquals(View.INVISIBLE, pdf.findViewById<View>(R.id.tvDetails).visibility)
        assertEquals("Formula sheet", other.findViewById<TextView>(R.id.componentName).text.toString())
        assertEquals(View.INVISIBLE, other.findViewById<View>(R.id.viewLabel).visibility)
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.tvDetails).visibility)
    }

    @Test
    fun aPdfOpensInTheViewerWhichDownloadsItAndShowsItsPages() {
        val screen = folderScreen()
        rows(screen)[0].findViewById<View>(R.id.viewLabel).performClick()
        // Viewing a PDF queues no download. The viewer receives the file's full URL in the "url"
        // extra.
        assertEquals(0, queued())
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(backend.base + "files/kinematics.pdf", intent.getStringExtra("url"))
        val viewer = start(ViewPdfActivity::class.java, intent)
        // The toolbar heading is the file name, the last segment of the URL.
        assertEquals("kinematics.pdf", viewer.findViewById<TextView>(R.id.textvToolbarHeading).text.toString())
        val root = viewer.findViewById<RelativeLayout>(R.id.pdfRoot)
        // When loading finishes, a RemotePDFViewPager becomes pdfRoot's second child. Its adapter
        // counts the two pages, and the progress view is hidden.
        waitFor { root.childCount == 2 }
        assertEquals(2, (root.getChildAt(1) as RemotePDFViewPager).adapter!!.count)
        assertEquals(View.INVISIBLE, viewer.findViewById<View>(R.id.pdfProgress).visibility)

        // A URL the backend cannot serve ends in the "Error occurred!" toast.
        val missing = Intent(viewer, ViewPdfActivity::class.java).putExtra("url", backend.base + "files/missing.pdf")
        start(ViewPdfActivity::class.java, missing)
        waitFor { ShadowToast.getTextOfLatestToast() == "Error occurred!" }
    }

    @Test
    fun aFileDownloadsWithStoragePermission() {
        val screen = folderScreen()
        // Granting both permissions before the tap means no request is made and the download
        // starts at once.
        shadowOf(screen).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        rows(screen)[1].findViewById<View>(R.id.tvDetails).performClick()
        assertEquals(1, queued())
        assertEquals("Downloading ...", ShadowToast.getTextOfLatestToast())
        // The URL is also recorded in the screen's downloadList.
        assertEquals(backend.base + "files/formulas.txt", screen.downloadList.single())
    }

    @Test
    fun withoutPermissionItIsAskedForThenGrantedOrRefused() {
        val screen = folderScreen()
        rows(screen)[1].findViewById<View>(R.id.tvDetails).performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        // Without permission, the tap asks for write and read storage together and queues nothing.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        assertEquals(0, queued())
        // A denial shows a toast and still queues nothing.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("Write Access Denied", ShadowToast.getTextOfLatestToast())
        assertEquals(0, queued())
        // Answering the same request code with grants queues the download the tap asked for.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(1, queued())
    }
}
