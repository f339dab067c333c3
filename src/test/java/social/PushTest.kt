/*
 * Drives both push handlers, the JPush receiver and the Getui intent service, with opened or
 * clicked notifications. It checks whether the app loads the pushed URL or only brings
 * MainActivity up. For Getui, a click and its pass-through data carry task and message ids: data
 * following a click with the same ids is acted on, while data nobody clicked opens nothing. Each
 * test serves and starts the main screen first.
 */
package social

import android.content.Intent
import cn.jpush.android.api.NotificationMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.obrevan.hello.MainActivity
import com.obrevan.hello.push.GetuiIntentService
import com.obrevan.hello.push.JPushMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 12: a push notification opened brings its URL up in the app, else the main screen. */
class PushTest : SocialTest() {

    /**
     * Finds a started intent aimed at MainActivity, or null when there is none.
     */
    private fun mainBroughtUp() = started { it.component?.className == MainActivity::class.java.name }

    @Test
    fun openedNotificationsOpenTheirUrlInApp() {
        serve(); main()
        JPushMessageReceiver().onNotifyMessageOpened(app, NotificationMessage("""{"url":"http://127.0.0.1/jpush"}"""))
        assertEquals("http://127.0.0.1/jpush", loadedUrl())
        val getui = Robolectric.setupService(GetuiIntentService::class.java)
        // The click comes first with ids t1/m1, and the transmit message with the same ids then
        // carries the URL.
        getui.onNotificationMessageClicked(app, GTNotificationMessage("t1", "m1"))
        getui.onReceiveMessageData(app, GTTransmitMessage("t1", "m1", """{"url":"http://127.0.0.1/getui"}""".toByteArray()))
        assertEquals("http://127.0.0.1/getui", loadedUrl())
    }

    @Test
    fun withoutUrlOrClickThePushBringsUpMainOrNothing() {
        serve(); main()
        // Empties the application's started-activity queue, so the check below meets only what the
        // push launched.
        while (shadowOf(app).nextStartedActivity != null) { } // what the start itself opened
        JPushMessageReceiver().onNotifyMessageOpened(app, NotificationMessage("{}"))
        // Without a URL, the main screen is started with exactly NEW_TASK and CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, mainBroughtUp()!!.flags)
        val getui = Robolectric.setupService(GetuiIntentService::class.java)
        // The URL loaded so far; the unclicked message below must leave it as it is.
        val before = loadedUrl()
        // a pass-through message nobody clicked opens nothing
        getui.onReceiveMessageData(app, GTTransmitMessage("t2", "m2", """{"url":"http://127.0.0.1/unclicked","title":"a","content":"b"}""".toByteArray()))
        assertEquals(before, loadedUrl())
        // Clicked t3 with data lacking a url brings the main screen up the same way.
        getui.onNotificationMessageClicked(app, GTNotificationMessage("t3", "m3"))
        getui.onReceiveMessageData(app, GTTransmitMessage("t3", "m3", """{"title":"a"}""".toByteArray()))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, mainBroughtUp()!!.flags)
    }
}
