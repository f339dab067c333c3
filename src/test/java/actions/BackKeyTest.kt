/*
 * Checks what the back key does on the main screen for each androidQuit setting. A full-screen
 * video that is showing is closed first. After that, the ClickType decides between going back in
 * the web history, asking before quitting, or leaving only on a quick second press. quitMode opens
 * the screen with the chosen setting, and okOfLatestDialog confirms the quit dialog and idles the
 * looper so the finish takes effect.
 */
package actions

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import app.ui.AppGlobals
import app.ui.ClickType
import com.obrevan.hello.AndroidQuit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class BackKeyTest : OnMainScreen() {
    /**
     * A null type leaves androidQuit unset; any other type is wrapped in AndroidQuit.
     */
    private fun quitMode(type: ClickType?) = open { it.copy(androidQuit = type?.let { t -> AndroidQuit(t) }) }
    private fun okOfLatestDialog() =
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun fullScreenVideoIsClosedFirst() {
        open()
        var hidden = false
        // Shows a custom view through the chrome client, as a page does for full-screen video; the
        // callback records that the app hid it.
        shadowWeb.webChromeClient.onShowCustomView(View(main), WebChromeClient.CustomViewCallback { hidden = true })
        main.onBackPressed()
        assertTrue(hidden)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(main.isFinishing)
    }

    @Test
    fun singleConfirmAsksEvenWithHistoryAndOkLeaves() {
        quitMode(ClickType.single_confirm)
        // History exists, yet single_confirm asks to quit instead of going back.
        shadowWeb.setCanGoBack(true)
        main.onBackPressed()
        assertEquals(0, shadowWeb.goBackInvocations)
        assertEquals("确定要退出Sample App?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(main.isFinishing)
        okOfLatestDialog()
        assertTrue(main.isFinishing)
    }

    @Test
    fun doubleTapGoesBackAndLeavesOnlyOnAQuickSecondPress() {
        quitMode(ClickType.double_tap)
        shadowWeb.setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowWeb.goBackInvocations)
        // Moving lastBackPressTime back by 1000 ms makes the next press count as slow, so it goes
        // back again; the third press follows at once and leaves.
        main.lastBackPressTime -= 1000
        main.onBackPressed()
        assertEquals(2, shadowWeb.goBackInvocations)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun defaultModeGoesBackElseConfirmsAndOkLeaves() {
        quitMode(ClickType.single_tap)
        shadowWeb.setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowWeb.goBackInvocations)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Without history, single_tap asks before quitting.
        shadowWeb.setCanGoBack(false)
        main.onBackPressed()
        assertEquals("确定要退出Sample App？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(main.isFinishing)
        okOfLatestDialog()
        assertTrue(main.isFinishing)
    }

    @Test
    fun withoutQuitModeGoesBackElseLeaves() {
        quitMode(null)
        shadowWeb.setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowWeb.goBackInvocations)
        assertFalse(main.isFinishing)
        shadowWeb.setCanGoBack(false)
        // With no quit mode and no history, the activity finishes without showing any dialog.
        main.onBackPressed()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(main.isFinishing)
    }
}
