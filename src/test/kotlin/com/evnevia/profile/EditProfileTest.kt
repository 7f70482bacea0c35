/*
 * Robolectric tests for the profile edit screen, with TestBackend reset and a user signed in
 * before each test so every test starts from the same server data. Each test builds
 * EditProfleActivity and waits for its asynchronous profile load. It then drives views by id and
 * checks both what the screen shows and what the server keeps, read back through stored(). The
 * picture test passes the image file's path to the DeviceImages provider through the static
 * imagePath, which must be set before the provider is queried. The bio tests reach AboutMeFragment
 * through aboutMe(), which opens it inside the activity's fl_container.
 */
package com.evnevia.profile

import android.app.DatePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.allowLastPermission
import com.evnevia.signInAs
import com.evnevia.util.loadPreferences
import com.evnevia.util.savePreferences
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.profile.AboutMeFragment
import com.evnevia.view.profile.EditProfleActivity
import com.evnevia.waitUntil
import droidninja.filepicker.FilePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlinx.coroutines.experimental.runBlocking
import unnamed.ApiProvider

/**
 * The h1000dp qualifier makes the screen 1000dp tall, so views and rows below a normal screen
 * height are still laid out and can be found and clicked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class EditProfileTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
        // The first test expects this same value in the location field of the edit screen.
        savePreferences(app, "location_name", "New York")
    }

    /** The edit screen as Settings starts it, with the profile loaded. */
    private fun open(): EditProfleActivity {
        val edit = Robolectric.buildActivity(EditProfleActivity::class.java).setup().get()
        // The birthdate text and the interest chips fill in only after the profile answer arrives,
        // so waiting on both keeps callers from reading a half-filled screen.
        waitUntil { text(edit, R.id.txt_birthdate).isNotEmpty() && chips(edit, R.id.fbl_edit_profile).isNotEmpty() }
        return edit
    }

    /**
     * Accepts either the activity or any view as the search root; anything else fails the cast
     * with a ClassCastException.
     */
    private fun text(v: Any, id: Int): String =
        (if (v is EditProfleActivity) v.findViewById<TextView>(id) else (v as View).findViewById<TextView>(id)).text.toString()

    /**
     * Reads the txt_title of every child of the chip container in layout order, so an empty list
     * means no chips have been added yet.
     */
    private fun chips(edit: EditProfleActivity, id: Int): List<String> {
        val box = edit.findViewById<ViewGroup>(id)
        return (0 until box.childCount).map { text(box.getChildAt(it), R.id.txt_title) }
    }

    /** The user's profile as the stand-in keeps it. */
    private fun stored() = runBlocking { ApiProvider.provideApi().getProfileInformation("1", "0").await() }.userDetail

    @Test
    fun settingsOpensTheProfileAndGenderAndBirthdateAreSent() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.action_settings).performClick()
        waitUntil { dashboard.findViewById<View>(R.id.ll_name) != null }
        dashboard.findViewById<View>(R.id.ll_name).performClick()
        // Robolectric only records the started intent and launches nothing, so the test builds the
        // next activity itself from that same intent.
        val started = shadowOf(dashboard).nextStartedActivity
        assertEquals(EditProfleActivity::class.java.name, started.component!!.className)

        val edit = Robolectric.buildActivity(EditProfleActivity::class.java, started).setup().get()
        waitUntil { text(edit, R.id.txt_birthdate).isNotEmpty() }
        // The six fields are compared in one list, so a failure shows every shown value at once.
        assertEquals(listOf("Alice Smith", "alice@example.com", "New York", "Female", "04-12-1990", "Living with asthma since childhood."),
            listOf(R.id.txt_name, R.id.txt_email, R.id.txt_location, R.id.txt_gender, R.id.txt_birthdate, R.id.txt_self_description)
                .map { text(edit, it) })
        assertEquals(listOf("Asthma", "Migraine"), chips(edit, R.id.fbl_edit_profile))
        // Drawables loaded from the same resource share a constant state, so comparing constant
        // states checks for the default picture without needing the same Drawable instance.
        assertEquals(ContextCompat.getDrawable(app, R.drawable.girl)!!.constantState,
            edit.findViewById<ImageView>(R.id.iv_profile_pic).drawable.constantState)

        edit.findViewById<View>(R.id.ll_gender).performClick()
        val genders = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Item 0 of the gender list is the first choice. Clicking it changes the shown text at
        // once, but the saved gender changes only after the server answers, hence the wait that
        // follows.
        genders.performItemClick(genders.adapter.getView(0, null, genders), 0, 0)
        assertEquals("Male", text(edit, R.id.txt_gender))
        waitUntil { stored().gender == "Male" }

        edit.findViewById<View>(R.id.ll_birth).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so month index 2 is the third month. The screen shows
        // month 3 and day 5 without padding. The server keeps them zero-padded in year-month-day
        // order, and a fresh load shows them zero-padded, month first.
        picker.updateDate(2001, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { text(edit, R.id.txt_birthdate) == "3-5-2001" }
        waitUntil { stored().dob == "2001-03-05" }

        // the profile read again shows both
        val again = open()
        assertEquals("Male", text(again, R.id.txt_gender))
        assertEquals("03-05-2001", text(again, R.id.txt_birthdate))
    }

    /** The device's images as MediaStore lists them to the file picker: one picture. */
    class DeviceImages : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, selection and order and always answers one row holding imagePath and a
         * folder label. MatrixCursor.addRow requires the row length to equal the column count, so
         * this works only with a two-column projection.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(projection).apply { addRow(arrayOf(imagePath, "Camera")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun thePickedPictureIsUploadedAndShown() {
        val image = File(app.cacheDir, "me.png")
        // Writes a real 40 by 40 PNG into the cache directory, so the picker and the upload both
        // read an existing file.
        image.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        imagePath = image.absolutePath
        // Registers DeviceImages under the MediaStore authority, so MediaStore queries made during
        // this test reach it.
        Robolectric.setupContentProvider(DeviceImages::class.java, MediaStore.AUTHORITY)
        val edit = open()

        // asked for storage, the user allows it: the file picker opens without a second tap
        edit.findViewById<View>(R.id.iv_profile_pic).performClick()
        allowLastPermission(edit)
        // The picker is launched for a result; its request is kept so the result can be delivered
        // back under the matching request.
        val request = shadowOf(edit).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, request.intent).setup().get()
        val root = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        // The picker's content root holds one ListView of images; single() fails the test if there
        // are none or several.
        val images = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<ListView>().single()
        images.performItemClick(images.adapter.getView(0, null, images), 0, 0)
        // Hands the picker's result code and intent to the edit screen as that request's result,
        // as the system would once the picker finishes.
        shadowOf(edit).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        waitUntil { ShadowToast.getTextOfLatestToast() == "Profile picture uploaded successfully" }
        val girl = ContextCompat.getDrawable(app, R.drawable.girl)!!.constantState
        // Success needs the shown drawable to be a bitmap whose constant state is no longer the
        // default picture's.
        waitUntil {
            val shown = edit.findViewById<ImageView>(R.id.iv_profile_pic).drawable
            shown is BitmapDrawable && shown.constantState != girl
        }
        // The uploaded picture's server path ends up in the image preference.
        waitUntil { loadPreferences(app, "image").contains("/uploads/") }
    }

    /** Taps the bio on the profile and returns the About me screen that it opens. */
    private fun aboutMe(edit: EditProfleActivity): View {
        edit.findViewById<View>(R.id.ll_bio).performClick()
        // The fragment is added asynchronously, so its view is fetched only once it is the
        // fragment in fl_container.
        waitUntil { edit.supportFragmentManager.findFragmentById(R.id.fl_container) is AboutMeFragment }
        return edit.supportFragmentManager.findFragmentById(R.id.fl_container)!!.view!!
    }

    @Test
    fun aboutMeSavesTheTextAndSendsNoEmptyOne() {
        val edit = open()
        val about = aboutMe(edit)
        val box = about.findViewById<EditText>(R.id.edt_description_value)
        assertEquals("Living with asthma since childhood.", box.text.toString())

        // An empty bio is refused with a toast, and the fresh screen opened right after still
        // shows the old bio, so nothing was saved.
        box.setText("")
        about.findViewById<View>(R.id.btn_about_save).performClick()
        assertEquals("Please Enter Bio", ShadowToast.getTextOfLatestToast())
        assertEquals("Living with asthma since childhood.", text(open(), R.id.txt_self_description))

        box.setText("Runner, asthma under control.")
        about.findViewById<View>(R.id.btn_about_save).performClick()
        waitUntil { text(edit, R.id.txt_self_description) == "Runner, asthma under control." }
        // A successful save removes AboutMeFragment from fl_container.
        assertNull(edit.supportFragmentManager.findFragmentById(R.id.fl_container))
        assertEquals("Bio updated successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutMeLeftBeforeItsAnswerStillShowsTheSavedBio() {
        val edit = open()
        val about = aboutMe(edit)
        about.findViewById<EditText>(R.id.edt_description_value).setText("Runner, asthma under control.")
        // Holding TestBackend.server's monitor blocks any server work that synchronizes on the
        // same object, so the save is still pending when back is pressed and is answered only
        // after the block ends.
        synchronized(TestBackend.server) { // the user goes back while the save is under way
            about.findViewById<View>(R.id.btn_about_save).performClick()
            waitUntil { true }
            edit.onBackPressed()
            waitUntil { edit.supportFragmentManager.findFragmentById(R.id.fl_container) == null }
        }
        // The answer arrives after the fragment is gone and must still update the bio on the
        // activity and show the success toast.
        waitUntil { text(edit, R.id.txt_self_description) == "Runner, asthma under control." }
        assertEquals("Bio updated successfully", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /**
         * Static, because Robolectric creates DeviceImages itself and passes it no constructor
         * arguments.
         */
        @JvmStatic
        var imagePath = ""
    }
}
