/*
 * Feeds config JSON through AppGlobals.configAdapter and checks what defaults fill absent fields
 * and which inputs are rejected. parse() wraps comma-joined fragments in braces, and fails()
 * expects a JsonDataException and returns its message so the test can check the offending name or
 * value is reported.
 */
package start

import app.ui.AppGlobals
import app.ui.BackgroundColor
import app.ui.ClickType
import app.ui.LayoutMode
import app.ui.ScreenOrientation
import app.ui.StatusBarStyle
import com.obrevan.hello.ActionItem
import com.obrevan.hello.Base
import com.obrevan.hello.ConfigStruct
import com.obrevan.hello.StatusBarPlugin
import app.ui.ActionType
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import testing.AppTest

/** The config's parsing (AppGlobals.configAdapter), as the built-in config and the server's plugins go through it. */
class ConfigTest : AppTest() {
    /**
     * The base fragment leaves out several Base fields, which come back as empty strings, 1 and
     * ScreenOrientation.auto in the comparison below.
     */
    private val base = """"base":{"appKey":"k","name":"N","version":"2.0","serverUrl":"http://s","homeUrl":"http://h"}"""
    /**
     * Every setting field present here is required; the umeng and mta keys are left out to show
     * they default to "".
     */
    private val setting = """"setting":{"wechatAppID":"","wechatAppSecretExist":false,"qqAppID":"","jpushAppKey":"",""" +
        """"getuiAppID":"","getuiAppKey":"","getuiAppSecret":""}"""

    /**
     * The !! fails the test if the input parses to JSON null.
     */
    private fun parse(vararg parts: String): ConfigStruct = AppGlobals.configAdapter.fromJson("{" + parts.joinToString(",") + "}")!!

    private fun fails(vararg parts: String): String {
        try {
            parse(*parts)
        } catch (e: JsonDataException) {
            // Only JsonDataException counts; other exceptions, such as malformed JSON, propagate
            // and fail the test.
            return e.message!!
        }
        // fail() throws, so the following return only satisfies the compiler.
        fail("parsed: " + parts.joinToString())
        return ""
    }

    @Test
    fun absentFieldsTakeTheirDefaults() {
        // Empty objects make each plugin present with all defaults, so the asserts below see
        // defaults, not nulls.
        val c = parse(base, setting, """"statusBar":{}""", """"androidQuit":{}""", """"pullRefresh":{}""",
            """"loadingAnimation":{"foregroundColor":"#000000"}""", """"adScreen":{"imageUrl":"i"}""", """"androidUpdate":{}""",
            """"keepScreenOn":{}""", """"x5":{}""",
            """"appBar":{"enable":true,"title":"t","foregroundColor":"#fff","backgroundColor":"#000","leftActions":[{"type":"home"}]}""")
        // Base is compared whole, so adding a field to Base changes this expected value.
        assertEquals(Base("k", "N", "", "2.0", 1, "http://s", "http://h", "", "", "", ScreenOrientation.auto), c.base)
        assertEquals("", c.setting.umengAppKeyAndroid)
        assertEquals("", c.setting.mtaAppKeyAndroid)
        assertEquals(StatusBarPlugin(false, false, "0xFFFFFFFF", StatusBarStyle.dark), c.statusBar)
        assertEquals(ClickType.single_confirm, c.androidQuit!!.type)
        assertTrue(c.pullRefresh!!.enable)
        assertFalse(c.loadingAnimation!!.enable)
        assertEquals(LayoutMode.horizontal, c.loadingAnimation!!.style)
        assertEquals(3, c.adScreen!!.duration)
        assertNull(c.adScreen!!.linkUrl)
        assertFalse(c.androidUpdate!!.force)
        assertFalse(c.keepScreenOn!!.enable)
        assertFalse(c.x5!!.enable)
        // An action with only "type" equals ActionItem(ActionType.home), so its other fields
        // default.
        assertEquals(listOf(ActionItem(ActionType.home)), c.appBar!!.leftActions)
        assertNull(c.appBar!!.rightActions)
        // Plugins absent from the JSON stay null rather than taking defaults.
        assertNull(c.drawer)
        assertNull(c.bottomTabBar)
        assertNull(c.introduction)
    }

    @Test
    fun unknownNamesAreSkippedWhileUnknownEnumValuesAndMissingRequiredFieldsFail() {
        // An unknown top-level name and an unknown field inside statusBar are skipped without
        // error, while the known foregroundColor still parses.
        val c = parse(base, setting, """"comingSoon":{"x":[1,2]}""", """"statusBar":{"extra":true,"foregroundColor":"light"}""")
        assertEquals(StatusBarStyle.light, c.statusBar!!.foregroundColor)

        // only BackgroundColor has an unknown-value fallback; the config's own enums reject unknown values
        assertEquals(BackgroundColor.dark, AppGlobals.moshi.adapter(BackgroundColor::class.java).fromJson("\"purple\""))
        assertTrue(fails(base, setting, """"statusBar":{"foregroundColor":"purple"}""").contains("purple"))
        // The orientation is spliced into the base fragment just before its version field.
        assertTrue(fails(base.replace("\"version\":\"2.0\"", "\"orientation\":\"sideways\",\"version\":\"2.0\""), setting).contains("sideways"))
        assertTrue(fails(base, setting, """"drawer":{"showAppIcon":true,"useDefaultColor":false,"foregroundColor":"#fff",""" +
            """"backgroundColor":"#000","actions":[{"type":"teleport"}]}""").contains("teleport"))

        // Missing required fields are reported with the field name in quotes.
        assertTrue(fails(setting).contains("'base'"))
        assertTrue(fails(base).contains("'setting'"))
        assertTrue(fails(base.replace(",\"homeUrl\":\"http://h\"", ""), setting).contains("'homeUrl'"))
        assertTrue(fails(base, setting, """"loadingAnimation":{"enable":true}""").contains("'foregroundColor'"))
        assertTrue(fails(base, setting, """"appBar":{"enable":true,"title":"t","foregroundColor":"#fff",""" +
            """"backgroundColor":"#000","rightActions":[{"url":"u"}]}""").contains("'type'"))
        // An explicit null for the non-null name fails with the name quoted, like a missing field.
        assertTrue(fails(base.replace("\"N\"", "null"), setting).contains("'name'"))
    }
}
