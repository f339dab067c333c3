/*
 * Starts the in-app browser and the text screen straight from intents, without MainActivity, and
 * checks that each shows what its extras say. The browser test feeds progress and title through
 * the web view's chrome client, as a page load would. It then reads the progress bar, the title
 * view and the toolbar back.
 */
package actions

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ansaiwaimai.a.R
import com.obrevan.hello.ShowTextActivity
import com.obrevan.ypwebview.InAppBrowserActivity
import com.obrevan.ypwebview.YPWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppTest

class BrowserTest : AppTest() {
    @Test
    fun inAppBrowserLoadsUrlWithProgressTitleAndShareMenu() {
        val intent = Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity::class.java)
            .putExtra("url", "https://example.com/page")
        // setup() runs the lifecycle up to resume and visible() attaches the window, so the views
        // exist and can be clicked.
        val browser = Robolectric.buildActivity(InAppBrowserActivity::class.java, intent).setup().visible().get()
        val web = shadowOf(browser.findViewById<YPWebView>(R.id.ypwebview)!!)
        assertEquals("https://example.com/page", web.lastLoadedUrl)
        val progress = browser.findViewById<ProgressBar>(R.id.progressbar)!!
        // Below 100 the bar shows the value; at 100 it is hidden as INVISIBLE rather than GONE.
        web.webChromeClient.onProgressChanged(null, 40)
        assertEquals(40, progress.progress)
        assertEquals(View.VISIBLE, progress.visibility)
        web.webChromeClient.onProgressChanged(null, 100)
        assertEquals(View.INVISIBLE, progress.visibility)
        web.webChromeClient.onReceivedTitle(null, "Page title")
        assertEquals("Page title", browser.findViewById<TextView>(R.id.content_title)!!.text.toString())
        val bar = browser.findViewById<Toolbar>(R.id.toolbar)!!
        // The menu is read only after idling the main looper, so any posted menu building has run.
        // The first ImageButton in the toolbar is the navigation button, and clicking it must
        // finish the browser.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(bar.menu.findItem(R.id.action_share))
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun textScreenShowsTextAndTitle() {
        // Uses the "info" and "title" extras, the same ones ScanTest expects when plain scanned
        // text is routed here.
        val intent = Intent(RuntimeEnvironment.getApplication(), ShowTextActivity::class.java)
            .putExtra("info", "scanned words").putExtra("title", "扫描结果")
        val screen = Robolectric.buildActivity(ShowTextActivity::class.java, intent).setup().visible().get()
        assertEquals("scanned words", screen.findViewById<TextView>(R.id.text_info)!!.text.toString())
        assertEquals("扫描结果", screen.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
    }
}
