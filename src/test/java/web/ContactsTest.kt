/*
 * Checks how contacts reach the page through the bridge, with FakeContacts standing in for the
 * system contacts provider. The provider is registered under the contacts authority before each
 * test and answers by URI path: contact ids, a name row, phone rows and email rows, all taken from
 * a fixed table. contactAll answers with every contact. contactOne starts a pick and waits for the
 * picked contact URI, which tests feed back through onActivityResult. Expected records are built
 * as JSON text by person() and compared with the callback's value as text.
 */
package web

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import app.ui.AppGlobals
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The contacts provider with two people, answering the queries the contacts screen makes. */
class FakeContacts : ContentProvider() {
    /**
     * Columns are id, display name, given name, family name, phone and email; row 3 has no given
     * name, row 4 no phone, and only row 1 has an email.
     */
    private val people = listOf(
        arrayOf("1", "Li Lei", "Lei", "Li", "13800000001", "lilei@example.com"),
        arrayOf("2", "Han Meimei", "Meimei", "Han", "13800000002", null),
        arrayOf("3", "Wang", null, "Wang", "13800000003", null),
        arrayOf("4", "Zhao Liu", "Liu", "Zhao", null, null))

    override fun onCreate() = true

    /**
     * Dispatches on the URI path: "/contacts", "/data", "/data/phones" and "/data/emails" are the
     * paths of the contacts, data, phone and email content URIs; any other path gives an empty
     * cursor.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val path = uri.path ?: ""
        return when {
            path == "/contacts" -> MatrixCursor(arrayOf("_id")).apply {
                // With no selection all four ids come back; otherwise only the row whose id equals
                // args[0], and args!! throws if a selection comes without arguments.
                people.filter { selection == null || it[0] == args!![0] }.forEach { addRow(arrayOf(it[0])) }
            }
            path == "/data" -> MatrixCursor(arrayOf("data1", "data2", "data3")).apply {
                // The id is the text after the last "contact_id = " in the selection, so a
                // selection ending in "contact_id = 3" gives "3".
                val id = selection!!.substringAfterLast("contact_id = ").trim()
                // A name row comes back only when the first argument is the structured-name item
                // type; data1, data2 and data3 carry the display, given and family names.
                people.filter { it[0] == id && args!![0] == ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }
                    .forEach { addRow(arrayOf(it[1], it[2], it[3])) }
            }
            path == "/data/phones" -> MatrixCursor(arrayOf("data1")).apply {
                // Row 4 still yields one phone row, whose value is null.
                people.filter { it[0] == args!![0] }.forEach { addRow(arrayOf(it[4])) }
            }
            path == "/data/emails" -> MatrixCursor(arrayOf("data1")).apply {
                // Rows without an email give no email row at all, so those people come out with an
                // empty email list.
                people.filter { it[0] == args!![0] && it[5] != null }.forEach { addRow(arrayOf(it[5])) }
            }
            else -> MatrixCursor(arrayOf("_id"))
        }
    }

    /**
     * The provider is read-only: writes change nothing and report no rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

class ContactsTest : WebTest() {

    @Before
    fun contacts() {
        // Registered under the contacts authority so the app's resolver queries land here, and the
        // read permission is granted so the contact plugin goes on to query.
        Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    /**
     * The result is compared as text, so key order and key spelling (GivenName included) must
     * match what the app writes.
     */
    private fun person(id: String, name: String, family: String, given: String, phones: List<String>, emails: List<String>) =
        JSONObject().put("id", id).put("name", name).put("familyName", family).put("GivenName", given)
            .put("phones", JSONArray(phones)).put("emails", JSONArray(emails)).toString()

    /** The page asks for one contact and the user picks the one with [id]; what the page's callback [cb] gets. */
    private fun pick(id: String, cb: String): Any? {
        // Answers the pick with the contacts URI plus id under the contact request code, as the
        // pick screen would.
        call("jsBridge.contactOne", JSONObject.NULL, cb)
        main.onActivityResult(AppGlobals.requestCodeContact, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)))
        return callbackValue(cb)
    }

    @Test
    fun allContactsAsJson() {
        open()
        call("jsBridge.contactAll", JSONObject.NULL, "dscb1")
        val all = callbackValue("dscb1") as JSONArray
        // All four rows count, the phoneless row 4 included; only the first three are checked
        // field by field.
        assertEquals(4, all.length())
        assertEquals(person("1", "Li Lei", "Li", "Lei", listOf("13800000001"), listOf("lilei@example.com")), all.getJSONObject(0).toString())
        assertEquals(person("2", "Han Meimei", "Han", "Meimei", listOf("13800000002"), listOf()), all.getJSONObject(1).toString())
        // a contact with no given name
        assertEquals(person("3", "Wang", "Wang", "", listOf("13800000003"), listOf()), all.getJSONObject(2).toString())
    }

    @Test
    fun onePickedContactAsJson() {
        open()
        // Drains earlier for-result starts so the next one read is the pick that contactOne
        // starts.
        generateSequence { shadowOf(main).nextStartedActivityForResult }.toList()
        call("jsBridge.contactOne", JSONObject.NULL, "dscb1")
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.data)
        // Answers with the request code the pick was actually started with.
        main.onActivityResult(pick.requestCode, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")))
        assertEquals(person("2", "Han Meimei", "Han", "Meimei", listOf("13800000002"), listOf()), callbackValue("dscb1").toString())
        // a contact with no given name
        assertEquals(person("3", "Wang", "Wang", "", listOf("13800000003"), listOf()), pick("3", "dscb2").toString())
        // a contact whose rows cannot all be read: no half record
        assertNull(pick("4", "dscb3"))
    }

    @Test
    fun cancelledPickOrNoContactPluginAnswersEmpty() {
        open()
        call("jsBridge.contactOne", JSONObject.NULL, "dscb1")
        // A cancelled pick with no data answers the callback with null.
        main.onActivityResult(AppGlobals.requestCodeContact, Activity.RESULT_CANCELED, null)
        assertNull(callbackValue("dscb1"))
        // a contact that is not there
        assertNull(pick("9", "dscb2"))
        // With the contact plugin off, contactAll answers null.
        AppGlobals.config = AppGlobals.config!!.copy(contact = null)
        call("jsBridge.contactAll", JSONObject.NULL, "dscb3")
        assertNull(callbackValue("dscb3"))
    }
}
