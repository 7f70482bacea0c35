/*
 * Loads another user's profile from the server and shows it: header image, age, bio, distance,
 * name, medical conditions, and a friend-action button whose label, icon and tap behaviour follow
 * the returned relationship status. onCreate sizes the header and starts callProfileInfo. Its
 * success callback stores the profile, status and id in fields, wires the click listeners and
 * starts the bottom-sheet spring animation. callAddFriend moves the status to pending and sets
 * isFriendAdded, which refreshList later reads to decide between returning to DashboardActivity
 * with a flag and simply finishing. Failures in either request show a dialog whose retry button
 * repeats the same call.
 */
package com.evnevia.view.dashboard

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evnevia.R
import com.evnevia.util.ListUtils.SpringAnimationType
import com.evnevia.util.ListUtils.SpringyAnimator
import com.evnevia.util.loadPreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.chat.ChatActivity
import com.evnevia.view.dashboard.response.OtherUserProfile

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_task_details.*
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

import unnamed.ApiProvider
import unnamed.Network

class OtherProfileViewActivity : AppCompatActivity() {

    /**
     * Holds -1 until a profile loads, then the server status 0, 1 or 2. The button handler acts
     * only on 0 or 1, so -1 or 2 makes a tap do nothing.
     */
    var statusCheck = -1
    /**
     * Filled from userDetail[0].id after a successful load and passed to callAddFriend when the
     * button is tapped.
     */
    var otherId: String? = ""
    var from: String? = ""
    /**
     * Null until the first successful load; the chat and image click handlers check it before
     * reading userDetail[0].
     */
    var otherUserProfile: OtherUserProfile? = null
    /**
     * Set true only after a successful add-friend request; refreshList reads it to choose where to
     * go next.
     */
    var isFriendAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_details)
        try {

            // The header image gets half the display height in pixels (see getHeight) before any
            // content is loaded into it.
            iv_all_back.layoutParams.height = getHeight()

            callProfileInfo()

            // img_back goes through refreshList, so a sent friend request reaches the dashboard;
            // tv_action_back and ll_back below only finish.
            img_back.setOnClickListener {
                refreshList()
            }

            tv_action_back.setOnClickListener {
                finish()
            }

            ll_back.setOnClickListener {
                finish()
            }

            // An extra "from" equal to "chat", ignoring case, hides the friend-action icon and
            // label.
            if (intent.hasExtra("from")) {
                from = intent.getStringExtra("from")
                if (from.equals("chat", true)){
                    iv_user_back.visibility = View.INVISIBLE
                    tv_profile_add_friend.visibility = View.INVISIBLE
                }
            }

            // When the profile being viewed is the stored user's own, the friend action is hidden
            // in the same way.
            if (intent.hasExtra("userId")) {
                if (intent.getStringExtra("userId") == loadPreferences(this,"userId")) {
                    tv_profile_add_friend.visibility = View.INVISIBLE
                    iv_user_back.visibility = View.INVISIBLE
                }
            }
        } catch (e: Exception) {
            // Any failure during setup is only printed, which can leave the screen partly wired.
            e.printStackTrace()

        }
    }

    /**
     * Integer division rounds odd heights down; for example, a 1921-pixel display height gives
     * 960.
     */
    private fun getHeight(): Int {
        val wm = windowManager
        val d = wm.defaultDisplay
        val size = Point()
        d.getSize(size)
        return size.y / 2
    }

    /**
     * Slides rl_bottom_sheet along Y from the full screen height in pixels to 0 with a spring.
     * Views in the list start 350 ms apart by index; with its single view, the delay is 0. It is
     * only called after a successful profile load.
     */
    internal fun setAnimation() {

        try {
            val views = ArrayList<View>()
            val bottomSheet: RelativeLayout = findViewById(R.id.rl_bottom_sheet)
            views.add(bottomSheet)

            val bottomSheetAnimator = SpringyAnimator(SpringAnimationType.TRANSLATEY,
                    100.0,
                    25.0,
                    resources.displayMetrics.heightPixels.toFloat(),
                    0f)

            views.forEachIndexed { index, _ ->
                launch {
                    delay(index * 350L)
                    bottomSheetAnimator.startSpring(views[index])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Called from the success, error and final callbacks, so the bar may be hidden more than once
     * per request; setting GONE again changes nothing.
     */
    internal fun hideProgress() {
        progressBar?.visibility = View.GONE
    }

    internal fun callProfileInfo() {
        try {
            // With no network, only a toast is shown; no request is sent and no retry dialog
            // appears.
            if (verifyAvailableNetwork()) {
                val apiService = ApiProvider.provideApi()

                // Sends the stored user id together with the userId extra of the launching intent.
                val deferred = apiService.getOtherProfileInformation(loadPreferences(this, "userId"), intent.getStringExtra("userId"))
                // The lambdas are passed in order: success response, error, then two that show and
                // hide the progress bar.
                Network.request(deferred, {
                    hideProgress()
                    // Only status "success" with errorCode 0 fills the screen, and only
                    // userDetail[0] is read; any other reply shows the server message as a toast.
                    if (it.status == "success" && it.errorCode == 0) {
                        otherUserProfile = it
                        // An age of 0 is shown as "Not Mentioned" instead of the number.
                        if (it.userDetail[0].age == 0) {
                            tv_age.text = "Not Mentioned"
                        } else {
                            tv_age.text = it.userDetail[0].age.toString()
                        }
                        tv_search_bio.text = it.userDetail[0].bio
                        // The distance must not be null. A non-empty string is parsed as a double
                        // and formatted with the pattern "#" into a whole number, e.g. "12.7"
                        // gives "13 mi Away"; an empty string only hides the location icon.
                        val distance = it.userDetail[0].distance!!
                        if (distance.isNotEmpty()) {
                            val df = DecimalFormat("#")

                            val roundedDistance = df.format(distance.toDouble())
                            tv_search_distance.text = "$roundedDistance mi Away"
                        } else {
                            iv_loc.visibility = View.GONE
                        }
                        tv_name.text = it.userDetail[0].fname + " " + it.userDetail[0].lname

                        // Condition names are joined with ", ", so two entries A and B display as
                        // "A, B".
                        if (it.userDetail[0].medicalConditions.isNotEmpty()) {
                            val interestResults = ArrayList<String>()
                            for (i in 0 until it.userDetail[0].medicalConditions.size) {
                                interestResults.add(it.userDetail[0].medicalConditions[i].name)
                            }
                            val interestListResult = interestResults.joinToString(", ")
                            tv_interest.text = interestListResult
                        } else {
                            tv_interest.text = "No interests added."
                        }
                        // With no thumbnail, a default image is chosen by gender. An empty gender
                        // falls back to the male image, and any other gender leaves the image
                        // unchanged. A thumbnail loads whatever the gender, over the female image
                        // for "Female" and the male one otherwise.
                        if (it.userDetail[0].thumbnailUrl.equals("", true)) {
                            if (it.userDetail[0].gender != "") {
                                if (it.userDetail[0].gender == "Male") {
                                    iv_all_back.setImageResource(R.drawable.boy_big)
                                } else if (it.userDetail[0].gender == "Female") {
                                    iv_all_back.setImageResource(R.drawable.girl_big)
                                }
                            } else {
                                iv_all_back.setImageResource(R.drawable.boy_big)
                            }
                        } else {
                            if (it.userDetail[0].gender != "Female") {
                                Glide.with(this)
                                        .load(it.userDetail[0].thumbnailUrl)
                                        .apply(RequestOptions().placeholder(R.drawable.boy_big).centerCrop().dontAnimate().dontTransform())
                                        .into(iv_all_back)
                            } else if (it.userDetail[0].gender == "Female") {
                                Glide.with(this).load(it.userDetail[0].thumbnailUrl)
                                        .apply(RequestOptions().placeholder(R.drawable.girl_big).centerCrop().dontAnimate().dontTransform())
                                        .into(iv_all_back)

                            }
                        }
                        /*status 0: not friends, add friend
        * status 1: friends, send message
        * status 2: request pending*/
                        if (it.userDetail[0].status == 0) {
                            statusCheck = it.userDetail[0].status
                            tv_profile_add_friend.text = "Add Friend"
                            iv_user_back.setImageResource(R.drawable.ic_add_friend)
                        } else if (it.userDetail[0].status == 1) {
                            statusCheck = it.userDetail[0].status
                            tv_profile_add_friend.text = "Message"
                            iv_user_back.setImageResource(R.drawable.ic_send_msg)

                        } else if (it.userDetail[0].status == 2) {
                            statusCheck = it.userDetail[0].status
                            tv_profile_add_friend.text = "Pending"
                            iv_user_back.setImageResource(R.drawable.ic_pending_one)
                        }
                        otherId = it.userDetail[0].id

                        // statusCheck is read at tap time, so after callAddFriend sets it to 2,
                        // later taps do nothing. Status 1 opens ChatActivity with the stored
                        // profile's id, full name and thumbnail URL as extras.
                        iv_user_back.setOnClickListener {
                            if (statusCheck == 0) {
                                callAddFriend(otherId!!)
                            } else if (statusCheck == 1) {
                                if (otherUserProfile != null) {
                                    val intent = Intent(this, ChatActivity::class.java)
                                    intent.putExtra("fromId", otherUserProfile!!.userDetail[0].id)
                                    intent.putExtra("name", otherUserProfile!!.userDetail[0].fname + " " + otherUserProfile!!.userDetail[0].lname)
                                    intent.putExtra("image", otherUserProfile!!.userDetail[0].thumbnailUrl)
                                    startActivity(intent)
                                }
                            }

                        }

                        // A tap on the header opens the thumbnail in ImageFragment inside
                        // fl_profile_container. The transaction is added to the back stack, so
                        // onBackPressed pops it first; with an empty thumbnail URL nothing
                        // happens.
                        iv_all_back.setOnClickListener {
                            if (otherUserProfile != null) {
                                if (otherUserProfile!!.userDetail[0].thumbnailUrl != "") {
                                    val imageFragment = ImageFragment.newInstance(otherUserProfile!!.userDetail[0].thumbnailUrl)

                                    supportFragmentManager.beginTransaction()
                                            .addToBackStack(null)
                                            .replace(R.id.fl_profile_container, imageFragment)
                                            .commit()
                                }
                            }
                        }
                        // The bottom sheet only animates in after a successful load; a failed or
                        // rejected load leaves it where the layout puts it.
                        setAnimation()
                    } else {
                        toast(it.message, Toast.LENGTH_LONG)
                    }
                }, {
                    hideProgress()
                    try {
                        // A timeout shows the timeout message, an unknown host or refused
                        // connection shows the connection message, and anything else shows the
                        // generic failure. Every retry button reruns callProfileInfo, which checks
                        // the network and sends the request again.
                        when (it) {
                            is SocketTimeoutException -> MaterialDialog(this)
                                    .message(R.string.str_timeout)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callProfileInfo()
                                    }.show()
                            is UnknownHostException, is ConnectException -> MaterialDialog(this)
                                    .message(R.string.str_connection)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callProfileInfo()
                                    }.show()
                            else -> MaterialDialog(this)
                                    .message(R.string.str_fail)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callProfileInfo()
                                    }.show()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }, {
                    showProgress()
                }, {
                    hideProgress()
                })

            } else {
                toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*add friend*/
    internal fun callAddFriend(otherId: String) {
        // Sends the stored user id and otherId as a connection request. Its error handling mirrors
        // callProfileInfo, but retries call callAddFriend again with the same otherId.
        try {
            if (verifyAvailableNetwork()) {
                val apiService = ApiProvider.provideApi()

                val deferred = apiService.useraddconnection(loadPreferences(this, "userId"), otherId)
                Network.request(deferred, {
                    hideProgress()
                    if (it.status == "success" && it.errorCode == 0) {
                        // Updates the state locally without reloading the profile: status 2
                        // disables further taps, and isFriendAdded makes refreshList return to the
                        // dashboard. The pending label and icon match what a status-2 profile load
                        // shows, and a dialog confirms the request.
                        statusCheck = 2
                        isFriendAdded = true
                        tv_profile_add_friend.text = "Pending"
                        iv_user_back.setImageResource(R.drawable.ic_pending_one)
                        MaterialDialog(this)
                                .message(R.string.str_conn_req)
                                .positiveButton(R.string.str_ok)
                                .positiveButton {
                                    it.dismiss()
                                }.show()
                    } else {
                        // A rejected request leaves statusCheck at 0, so the button can be tapped
                        // again.
                        toast(it.message, Toast.LENGTH_LONG)
                    }
                }, {
                    hideProgress()
                    try {
                        // Same mapping of exception types to dialog messages as the profile
                        // request.
                        when (it) {
                            is SocketTimeoutException -> MaterialDialog(this)
                                    .message(R.string.str_timeout)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callAddFriend(otherId)
                                    }.show()
                            is UnknownHostException, is ConnectException -> MaterialDialog(this)
                                    .message(R.string.str_connection)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callAddFriend(otherId)
                                    }.show()
                            else -> MaterialDialog(this)
                                    .message(R.string.str_fail)
                                    .positiveButton(R.string.str_retry)
                                    .positiveButton {
                                        it.dismiss()
                                        callAddFriend(otherId)
                                    }.show()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }, {
                    showProgress()
                }, {
                    hideProgress()
                })

            } else {
                // No request is sent without network, and statusCheck stays unchanged.
                toast(getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Back first closes the full-size image when it is open. Otherwise it goes through
     * refreshList, the same path as img_back, instead of the default handling.
     */
    override fun onBackPressed() {
        // A non-empty back stack means ImageFragment is showing, so default handling pops it and
        // the profile stays open.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            refreshList()
        }

    }

    /**
     * Shared by img_back and onBackPressed so both report a sent request the same way.
     */
    private fun refreshList() {
        // After a successful add, DashboardActivity is started with the clear-top,
        // reorder-to-front and new-task flags and an extra isFriendAdded=true, then this screen
        // finishes. Otherwise the screen just finishes.
        if (isFriendAdded) {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("isFriendAdded", true)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }
}
