/*
 * Drives the first-login flow that saves the user's location and sends SMS invitations to chosen
 * contacts. DeviceContacts serves three fixed phone rows under the contacts authority,
 * HostFusedLocation returns a fixed fix and HostGeocoder returns one address; the two shadows are
 * installed through Config. The test checks the saved coordinates and place name, then accepts the
 * invite dialog and the contacts permission. It picks two contacts in MultiContactPickerActivity,
 * hands the picker's result back to the dashboard and reads the single SMS the server received.
 */
package com.evnevia.dashboard

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import com.afollestad.materialdialogs.WhichButton
import com.evnevia.TestBackend
import com.evnevia.allowLastPermission
import com.evnevia.util.loadPreferences
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.wafflecopter.multicontactpicker.MultiContactPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** The device's contacts, as the contacts provider would serve them. */
class DeviceContacts : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query returns the same three rows whatever the uri, selection or sort; only the
     * contact id, name and number columns are provided.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
            addRow(arrayOf(1L, "Ann Lee", "555 0101"))
            addRow(arrayOf(2L, "Ben Ray", "555 0102"))
            addRow(arrayOf(3L, "Cid Moe", "555 0103"))
        }
    /**
     * Writes change nothing: inserts return null, and updates and deletes report zero rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** The fix that Google's location service would give. */
@Implements(FusedLocationProviderClient::class)
class HostFusedLocation {
    @Implementation
    fun getLastLocation(): Task<Location> = Tasks.forResult(Location("fused").apply { latitude = 40.75; longitude = -73.99 })
}

/** The address that the platform's geocoder would find. */
@Implements(Geocoder::class)
class HostGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
        listOf(Address(Locale.US).apply { setAddressLine(0, "5th Ave, New York") })
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostFusedLocation::class, HostGeocoder::class])
class InviteTest {
    @Test
    fun afterTheFirstLoginChosenContactsAreInvitedAndTheLocationSaved() {
        TestBackend.reset()
        val app = RuntimeEnvironment.getApplication()
        // Registered under the contacts authority, so the picker's contact queries are answered by
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts::class.java, "com.android.contacts")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = aliceDashboard(firstLogin = true)
        // The test waits on the place name; the coordinates asserted next come from
        // HostFusedLocation, and the name comes from HostGeocoder.
        waitFor { loadPreferences(app, "location_name") != "" }
        assertEquals("40.75", loadPreferences(app, "latitude"))
        assertEquals("-73.99", loadPreferences(app, "longitude"))
        assertEquals("5th Ave, New York", loadPreferences(app, "location_name"))

        press(WhichButton.POSITIVE) // "invite your friends?"
        // Accepting the invite must request READ_CONTACTS before the picker is started.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        allowLastPermission(activity)

        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MultiContactPickerActivity::class.java, started.intent).setup().get()
        // The picker's views are reached by their position in its content layout: child 1 holds
        // the ListView and child 2 is the button that finishes the pick.
        val list = (picker.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout)
        val contacts = (list.getChildAt(1) as android.view.ViewGroup).getChildAt(0) as ListView
        waitFor { contacts.adapter?.count == 3 }
        assertEquals("Ann Lee\n555 0101", contacts.adapter.getItem(0))
        // Positions 0 and 2 select the first and third contacts and skip the middle one.
        contacts.performItemClick(null, 0, 0)
        contacts.performItemClick(null, 2, 2)
        (list.getChildAt(2) as Button).performClick()
        // Hands the picker's result code and intent to the dashboard, as if the picker had
        // finished on its own.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        waitFor { TestBackend.server.sentSms().isNotEmpty() }
        val sms = TestBackend.server.sentSms().single()
        // The numbers arrive with their spaces removed and are joined by commas in list order:
        // "555 0101" and "555 0103" become "5550101,5550103".
        assertEquals("5550101,5550103", sms["to"])
        assertEquals("Alice Smith has invited you to use Sickshare mobile app.", sms["text"])
        assertEquals("Alice Smith", sms["from"])
    }
}
