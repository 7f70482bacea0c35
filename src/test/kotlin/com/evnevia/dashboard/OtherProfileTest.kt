/*
 * Tests OtherProfileViewActivity, which shows another user's profile for a given id, and
 * TargetImageActivity. setUp resets the server and signs in user 1. profileOf builds the profile
 * under the server's lock, moves its bottom sheet off its place, then waits for otherUserProfile
 * to load. upload posts a multipart picture to the server's userimageupload endpoint with OkHttp,
 * as another client would. The tests check the shown fields, the add-friend button turning to
 * Pending, the picture opening and closing as ImageFragment, a picture shown with an empty gender,
 * a full-size screen with no picture, and the button that opens the chat for a friend.
 */
package com.evnevia.dashboard

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evnevia.R
import com.evnevia.TestBackend
import com.evnevia.chat.stand
import com.evnevia.signInAs
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.ImageFragment
import com.evnevia.view.dashboard.OtherProfileViewActivity
import com.evnevia.view.dashboard.TargetImageActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.Period
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class OtherProfileTest {
    @Before
    fun setUp() {
        TestBackend.reset()
        signInAs("1", "Alice Smith", "alice@example.com")
    }

    private fun profileOf(userId: String): OtherProfileViewActivity {
        val intent = Intent().putExtra("userId", userId)
        // the info sheet is marked off its place before the stand-in answers: only the spring that follows the profile moves it
        val activity = synchronized(TestBackend.server) {
            Robolectric.buildActivity(OtherProfileViewActivity::class.java, intent).setup().get()
                .apply { findViewById<View>(R.id.rl_bottom_sheet).translationY = -1f }
        }
        // otherUserProfile is filled from the server's answer, so profileOf returns only once the
        // profile has loaded.
        waitFor { activity.otherUserProfile != null }
        return activity
    }

    private fun upload(userId: String, name: String, picture: ByteArray) {
        // userId and image_data are sent as form parts, and the picture is declared image/png
        // whatever its bytes are.
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userId", userId)
            .addFormDataPart("image_data", name, RequestBody.create(MediaType.parse("image/png"), picture))
            .build()
        OkHttpClient().newCall(Request.Builder()
            .url(TestBackend.server.baseUrl() + "/sick_share/index.php/API/userimageupload").post(upload).build()).execute().close()
    }

    private fun OtherProfileViewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aProfileShowsItsUserAndAddFriendTurnsToPending() {
        // Dave has a picture, put there as his own app would
        upload("4", "dave.png", byteArrayOf(1, 2, 3))

        val activity = profileOf("4")
        waitFor { activity.findViewById<View>(R.id.rl_bottom_sheet).translationY == 0f } // sprung into place, on screen
        assertEquals("Dave Brown", activity.text(R.id.tv_name))
        // The age is computed from the stored birth date against today, so the expected value
        // follows the calendar; Period.years counts whole years only.
        assertEquals(Period.between(LocalDate.of(1995, 11, 20), LocalDate.now()).years.toString(), activity.text(R.id.tv_age))
        // Only the shape is checked, because the distance depends on positions: digits followed by
        // " mi Away". The actual text serves as the failure message.
        assertTrue(activity.text(R.id.tv_search_distance), activity.text(R.id.tv_search_distance).matches(Regex("\\d+ mi Away")))
        assertEquals("Hypertension, Diabetes Type 1", activity.text(R.id.tv_interest))
        assertEquals("Add Friend", activity.text(R.id.tv_profile_add_friend))

        activity.findViewById<View>(R.id.iv_user_back).performClick()
        // The same button sends the friend request; afterwards, a freshly loaded profile of user 4
        // reports status 2.
        waitFor { activity.text(R.id.tv_profile_add_friend) == "Pending" }
        assertEquals(2, profileOf("4").otherUserProfile!!.userDetail[0].status)

        activity.findViewById<View>(R.id.iv_all_back).performClick()
        settle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_profile_container) is ImageFragment)
        // Back first removes ImageFragment from fl_profile_container, and the activity must not
        // finish.
        activity.onBackPressed() // back closes the picture, not the profile
        settle()
        assertFalse(activity.isFinishing)
        assertFalse(activity.supportFragmentManager.findFragmentById(R.id.fl_profile_container) is ImageFragment)
    }

    @Test
    fun aPictureShowsWhateverTheGender() {
        // Clears user 4's gender so the picture is shown without one; the birth date is sent along
        // again.
        stand("general_profileupdate", "id" to "4", "gender" to "", "dob" to "1995-11-20")
        upload("4", "wide.png", ByteArrayOutputStream().also { ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray())
        val activity = profileOf("4")
        // the 7 by 5 picture (scaled to the header) in place of the default one
        waitFor { (activity.findViewById<ImageView>(R.id.iv_all_back).drawable as? BitmapDrawable)?.bitmap?.let { it.width * 5 == it.height * 7 } == true }
    }

    @Test
    fun aFullSizePictureThatCannotLoadStillLetsItsScreenIn() {
        val activity = Robolectric.buildActivity(TargetImageActivity::class.java, Intent()).setup().get() // no picture
        settle()
        // Reads the platform's private transition state through reflection; mIsEnterPostponed
        // being false means the enter transition was not left postponed even though no picture
        // loaded.
        val transitions = ReflectionHelpers.getField<Any>(activity, "mActivityTransitionState")
        assertFalse(ReflectionHelpers.getField<Boolean>(transitions, "mIsEnterPostponed"))
    }

    @Test
    fun aFriendsButtonOpensTheChat() {
        val activity = profileOf("2")
        assertEquals("Type 2 diabetic, keen cyclist.", activity.text(R.id.tv_search_bio))
        // User 2 is already a friend, so the button reads Message and opens ChatActivity instead
        // of sending a request.
        assertEquals("Message", activity.text(R.id.tv_profile_add_friend))
        activity.findViewById<View>(R.id.iv_user_back).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("2", chat.getStringExtra("fromId"))
        assertEquals("Bob Jones", chat.getStringExtra("name"))
    }
}
