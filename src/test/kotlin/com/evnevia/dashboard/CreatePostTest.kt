/*
 * Exercises the post form reached from the dashboard's add-post action, from its validation
 * through the feed to the post's detail. Each test resets the server in setUp, opens the signed-in
 * dashboard and fills the title and description. The image goes through the file picker: its
 * started intent is answered with a temporary file path under the SELECTED_PHOTOS extra. Two tests
 * post while holding the server's lock, so the answer arrives only after the form has been left or
 * the activity recreated, and crashesDuring must record no throwable. The post list read back
 * through ApiProvider checks what the server actually stored.
 */
package com.evnevia.dashboard

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.allowLastPermission
import com.evnevia.crashesDuring
import com.evnevia.signInAs
import com.evnevia.waitUntil
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.CreatePostFragment
import com.evnevia.view.dashboard.DetailsFragment
import com.evnevia.view.dashboard.HomeFragment
import com.evnevia.view.dashboard.ImageFragment
import droidninja.filepicker.FilePickerActivity
import kotlinx.coroutines.experimental.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import unnamed.ApiProvider

@RunWith(RobolectricTestRunner::class)
class CreatePostTest {
    /**
     * Runs before every test, so posts created in one test never show up in another test's feed.
     */
    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun aNewPostWithAnImageShowsInTheFeed() {
        val activity = aliceDashboard()
        activity.findViewById<View>(R.id.tv_add_post).performClick()
        settle()
        assertTrue(current(activity) is CreatePostFragment)

        val post = activity.findViewById<View>(R.id.btn_post)
        post.performClick()
        // The title is validated before the description: with both fields empty, only the title
        // toast appears.
        assertEquals("Please enter a title for the post", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edt_title_value).setText("Hay fever")
        post.performClick()
        assertEquals("Please enter a description for the post", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edt_description_value).setText("Sneezing all day.")

        // asked for storage, the user allows it: the file picker opens without a second tap, and one image is picked
        activity.findViewById<View>(R.id.img_plus).performClick()
        // Answers the pending storage permission request; the picker must then open by itself,
        // which pickImage checks through the next activity started for a result.
        allowLastPermission(activity)
        pickImage(activity)

        post.performClick()
        // The new post must lead the feed once the form has gone back to HomeFragment; firstOrNull
        // gives null rather than an error while the feed is still empty.
        waitFor { current(activity) is HomeFragment && titles(activity).firstOrNull() == "Hay fever" }

        // its detail shows the uploaded image, which opens full size
        row(activity, "Hay fever").performClick()
        waitFor { current(activity) is DetailsFragment }
        settle()
        val picture = activity.findViewById<ImageView>(R.id.iv_post_image_detail)
        // VISIBLE shows the uploaded image came back with the post. Tapping it swaps in
        // ImageFragment, and close_image returns to DetailsFragment.
        assertEquals(View.VISIBLE, picture.visibility)
        picture.performClick()
        settle()
        assertTrue(current(activity) is ImageFragment)
        activity.findViewById<View>(R.id.close_image).performClick()
        settle()
        assertTrue(current(activity) is DetailsFragment)
    }

    @Test
    fun aRemovedImageIsNotPosted() {
        // Granting storage up front skips the permission request, so the first img_plus tap opens
        // the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = aliceDashboard()
        activity.findViewById<View>(R.id.tv_add_post).performClick()
        settle()
        activity.findViewById<EditText>(R.id.edt_title_value).setText("Hay fever")
        activity.findViewById<EditText>(R.id.edt_description_value).setText("Sneezing all day.")
        activity.findViewById<View>(R.id.img_plus).performClick()
        pickImage(activity)
        activity.findViewById<View>(R.id.img_plus).performClick() // "Remove image"

        // With the image removed, the post must be sent without any picture.
        activity.findViewById<View>(R.id.btn_post).performClick()
        waitFor { titles(activity).firstOrNull() == "Hay fever" }
        // Reads the stored post straight from the server's list for user 1; an empty post_image
        // shows the removed picture was never uploaded.
        val posted = runBlocking { ApiProvider.provideApi().getallpost("1").await() }.postDetails.first { it.post_title == "Hay fever" }
        assertEquals("", posted.post_image)
    }

    @Test
    fun aPostAnsweredAfterLeavingTheFormIsHandled() {
        val activity = aliceDashboard()
        activity.findViewById<View>(R.id.tv_add_post).performClick()
        settle()
        activity.findViewById<EditText>(R.id.edt_title_value).setText("Hay fever")
        activity.findViewById<EditText>(R.id.edt_description_value).setText("Sneezing all day.")
        assertEquals(emptyList<Throwable>(), crashesDuring {
            // Holding the lock keeps the server from answering until the form has been left with
            // back.
            synchronized(TestBackend.server) {
                activity.findViewById<View>(R.id.btn_post).performClick()
                settle()
                activity.onBackPressed() // back to the feed before the stand-in answers
            }
            // Passes only when the late answer has closed the progress dialog and the feed has
            // loaded after the form was already gone.
            waitFor { !latestDialog().isShowing && titles(activity).isNotEmpty() }
        })
        assertTrue(current(activity) is HomeFragment)
    }

    @Test
    fun aTimeoutAfterTheFormIsRecreatedIsHandled() {
        signInAs("1", "Alice Smith", "alice@example.com")
        // The controller is kept rather than the activity, because recreate() replaces the
        // activity and dashboard.get() then returns the new instance.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        waitFor { rows(dashboard.get()).isNotEmpty() }
        dashboard.get().findViewById<View>(R.id.tv_add_post).performClick()
        settle()
        dashboard.get().findViewById<EditText>(R.id.edt_title_value).setText("Hay fever")
        dashboard.get().findViewById<EditText>(R.id.edt_description_value).setText("Sneezing all day.")
        assertEquals(emptyList<Throwable>(), crashesDuring {
            synchronized(TestBackend.server) { // the stand-in answers nothing while its lock is held
                dashboard.get().findViewById<View>(R.id.btn_post).performClick()
                settle()
                // The dialog is captured before recreation, so the check below watches the dialog
                // the old activity showed.
                val progress = latestDialog()
                dashboard.recreate() // the phone is turned while the post uploads
                // The longer waitUntil(20000) leaves time for the upload to fail while the lock is
                // still held; the old dialog must still close without a crash.
                waitUntil(20000) { !progress.isShowing }
            }
        })
        // The recreated activity still shows the form, because the failed upload never moved the
        // screen on to the feed.
        assertTrue(current(dashboard.get()) is CreatePostFragment)
        // the stand-in still takes the post it read before its lock
        waitUntil { runBlocking { ApiProvider.provideApi().getallpost("1").await() }.postDetails.any { it.post_title == "Hay fever" } }
    }

    /** The file picker stand-in that the form started hands back one image. */
    private fun pickImage(activity: Activity) {
        // Fails unless the form started FilePickerActivity for a result; the result below is
        // answered against that same intent.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FilePickerActivity::class.java.name, picker.intent.component!!.className)
        // Four arbitrary bytes are enough, because only the file's path travels back in the
        // result.
        val image = File.createTempFile("pollen", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(image.path)))
        // The label turning to "Remove image" shows the form accepted the file; the next img_plus
        // tap removes the image instead of picking one.
        assertEquals("Remove image", activity.findViewById<android.widget.TextView>(R.id.txt_add_image).text.toString())
    }
}
