/*
 * Shows the signed-in user's settings screen inside the dashboard's fragment container, wiring
 * each row to an action: editing the profile, sending feedback by email, inviting contacts by SMS,
 * help, friends, password change, logout and a notification switch. Stored preferences fill the
 * name, avatar and switch state, and the server is updated when the switch or the invite flow
 * changes them. The host activity is captured in onAttach and checked for the bottom-navigation
 * interface in onActivityCreated. Every later callback uses `activity!!` and `rootView!!`, so they
 * run only between attach and view creation and the fragment's teardown. Inviting runs in order:
 * permission check, contact picker, result parsing, then callSensSMS.
 */
package com.evnevia.view.settings

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elconfidencial.bubbleshowcase.BubbleShowCase
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener
import com.evnevia.R
import com.evnevia.util.hideProgress
import com.evnevia.util.loadPreferences
import com.evnevia.util.savePreferences
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.base.BaseFragment
import com.evnevia.view.changePassword.ChangePasswordFragment
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.dashboard.ImageFragment
import com.evnevia.view.login.LoginActivity
import com.evnevia.view.login.SupportActivity
import com.evnevia.view.profile.EditProfleActivity
import com.suke.widget.SwitchButton
import com.wafflecopter.multicontactpicker.LimitColumn
import com.wafflecopter.multicontactpicker.MultiContactPicker

import de.hdodenhof.circleimageview.CircleImageView

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.HttpUrl

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

/**
 * Settings screen fragment; the lifecycle callbacks share the host reference, the navigation
 * listener and the inflated root view.
 */
@SuppressLint("ByteOrderMark")
class SettingsFragment : BaseFragment() {

    /**
     * Set in onAttach by casting the context, so attaching to any host other than
     * DashboardActivity throws ClassCastException there.
     */
    var activity: DashboardActivity? = null
    /**
     * Assigned only after onActivityCreated confirms the host implements the interface; before
     * that the null checks in onViewCreated and onResume skip it.
     */
    var bottomNavListener: BottomNavigationViewListener? = null
    /**
     * Request code passed to the contact picker and matched in onActivityResult to pick out its
     * result.
     */
    val CONTACT_PICKER_REQUEST = 991
    /**
     * Request code for the READ_CONTACTS prompt, matched in onRequestPermissionsResult.
     */
    private val CONTACTS_REQUEST_CODE = 101
    /**
     * Kept so onResume and click handlers can find child views after onCreateView returns.
     */
    var rootView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as DashboardActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws rather than continuing, because the friends and image handlers dereference
        // bottomNavListener with `!!` or rely on it to hide the bar.
        if (activity !is BottomNavigationViewListener) {
            throw ClassCastException("$activity must implement BottomNavigationViewListener")
        } else {
            bottomNavListener = activity as BottomNavigationViewListener
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Re-shows the bottom bar whenever this view is recreated, such as after popping back from
        // a screen that hid it.
        if (bottomNavListener != null) {
            bottomNavListener!!.showBottomNavigationView()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        // All view wiring sits in one try block, so an exception part-way leaves the later
        // listeners unset while the inflated view is still returned.
        try {
            val llName = rootView!!.findViewById<LinearLayout>(R.id.ll_name)
            llName.setOnClickListener {
                val intent = Intent(activity!!, EditProfleActivity::class.java)
                startActivity(intent)
            }
            val leaveFeedBack = rootView!!.findViewById<TextView>(R.id.txt_leave_feedback)
            leaveFeedBack.setOnClickListener {
                // Sends a one-element recipient array with a fixed subject and empty body;
                // shareToGMail chooses the mail app.
                shareToGMail(Array(1) { "contact@app.example" }, "App feedback", "")
            }
            val inviteFrnds = rootView!!.findViewById<TextView>(R.id.txt_invite_frnds)
            inviteFrnds.setOnClickListener {
                // Asks for READ_CONTACTS only when it is missing; the picker opens either here or
                // after the grant arrives in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.READ_CONTACTS
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_CONTACTS), CONTACTS_REQUEST_CODE
                    )
                } else {
                    openContacts()
                }
            }
            val help = rootView!!.findViewById<TextView>(R.id.txt_help)
            help.setOnClickListener {
                val intent = Intent(activity!!, SupportActivity::class.java)
                // The help page URL is built from the API server base so it follows whatever
                // server ApiProvider points at.
                intent.putExtra("URL", ApiProvider.SERVER + "/app/help-topics.html")
                intent.putExtra("TITLE", "Help Topics")
                startActivity(intent)
            }
            val myFrnds = rootView!!.findViewById<TextView>(R.id.txt_my_frnds)
            myFrnds.setOnClickListener {
                // Hides the bar before pushing the friends list; onResume or onViewCreated show it
                // again when this fragment returns.
                bottomNavListener!!.hideBottomNavigationView()
                val fragment = MyFreindsListFragment()
                val fragmentTransaction =
                    fragmentManager!!.beginTransaction()
                fragmentTransaction.replace(
                    R.id.fragment_container,
                    fragment
                )
                // Adding to the back stack lets Back return to settings instead of leaving the
                // dashboard.
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            val changePassword = rootView!!.findViewById<TextView>(R.id.txt_change_pass)
            changePassword.setOnClickListener {
                val fragment = ChangePasswordFragment()
                val fragmentTransaction =
                    fragmentManager!!.beginTransaction()
                fragmentTransaction.replace(
                    R.id.fragment_container,
                    fragment
                )
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            val logout = rootView!!.findViewById<TextView>(R.id.txt_logout)
            logout.setOnClickListener {
                val dialog = MaterialDialog(activity!!)
                dialog.message(R.string.str_logout_txt)
                dialog.positiveButton(R.string.str_yes)
                dialog.negativeButton(R.string.str_no)
                // Logout blanks the four stored user keys, opens the login screen and finishes the
                // dashboard so Back cannot return to it.
                dialog.positiveButton {
                    savePreferences(activity!!, "userId", "")
                    savePreferences(activity!!, "name", "")
                    savePreferences(activity!!, "image", "")
                    savePreferences(activity!!, "bigImage", "")
                    startActivity(Intent(activity!!, LoginActivity::class.java))
                    activity!!.finish()
                }
                dialog.negativeButton {
                    dialog.dismiss()
                }
                dialog.show()

            }

            // The showcase bubble points at the name row and is shown each time the view is
            // created, not only once.
            getSimpleShowCaseBuilder(rootView!!).show()
            Timber.e(loadPreferences(activity!!, "name"))
            val name = rootView!!.findViewById<TextView>(R.id.txt_name)
            // The name comes from preferences, so it shows whatever was last saved under "name",
            // which is empty after logout.
            name.text = loadPreferences(activity!!, "name")

            rootView!!.findViewById<CircleImageView>(R.id.iv_user_image)
                .setOnClickListener {
                    try {
                        bottomNavListener?.hideBottomNavigationView()
                        val frag = ImageFragment.newInstance(
                            loadPreferences(
                                activity!!,
                                "bigImage"
                            )
                        )
                        // Opens the full-size image stored under "bigImage"; any failure is only
                        // printed, so a tap that fails does nothing visible.
                        fragmentManager!!.beginTransaction().addToBackStack(null)
                            .replace(R.id.fragment_container, frag).commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            // Only "1" or "0" change the switch; any other stored value leaves the layout's
            // default state.
            if (loadPreferences(activity!!, "is_notification").equals("1")) {
                val switchButton =
                    rootView!!.findViewById<View>(R.id.switch_button) as SwitchButton
                switchButton.isChecked = true
            } else {
                if (loadPreferences(
                        activity!!,
                        "is_notification"
                    ).equals("0")
                ) {
                    val switchButton =
                        rootView!!.findViewById<View>(R.id.switch_button) as SwitchButton
                    switchButton.isChecked = false
                }
            }


            // The listener is attached after the initial state is set so restoring the saved value
            // does not trigger a server update.
            val switchButton =
                rootView!!.findViewById<View>(R.id.switch_button) as SwitchButton
            switchButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    callNotificationUpdate("1")
                } else {
                    callNotificationUpdate("0")
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return rootView!!
    }

    /**
     * Sends the new notification flag for the stored user and saves it locally only when the
     * server confirms success.
     */
    private fun callNotificationUpdate(status: String) {

        // Without a network only a toast is shown and the switch keeps its new position with no
        // server call.
        if (verifyAvailableNetwork(activity!!)) {
            val apiInterface = ApiProvider.provideApi()
            val notificationResponse =
                apiInterface.notificationsetting(
                    loadPreferences(activity!!, "userId"),
                    status
                )
            Network.request(notificationResponse, {
                // Success needs both status "success" and errorCode 0; any other reply leaves
                // "is_notification" unchanged and shows nothing.
                if (it.status.equals("success") && it.errorCode == 0) {
                    if (status.equals("1")) {
                        savePreferences(activity!!, "is_notification",
                            "1")
                    } else if (status.equals("0")) {
                        savePreferences(activity!!, "is_notification",
                            "0")
                    }

                }
            }, {
                try {
                    // Maps the failure to a message: timeouts get the timeout text, unknown host
                    // and refused connection get the connection text, and anything else the
                    // generic failure text, always with a retry button.
                    val (error, button) = when (it) {
                        is SocketTimeoutException -> R.string.str_timeout to R.string.str_retry
                        is UnknownHostException -> R.string.str_connection to R.string.str_retry
                        is ConnectException -> R.string.str_connection to R.string.str_retry
                        else -> R.string.str_fail to R.string.str_retry
                    }
                    val dialog = MaterialDialog(activity!!)
                    dialog.message(error)
                    dialog.positiveButton(button)
                    dialog.positiveButton {
                        dialog.dismiss()
                        // Retry repeats the same status, so each failed attempt can open a new
                        // dialog and another request.
                        callNotificationUpdate(status)
                    }
                    dialog.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }, {

            }, {

            })
        } else toast(activity!!, getString(R.string.internet_check), Toast.LENGTH_SHORT)
    }

    /**
     * Opens the contact picker restricted to phone-number columns and returns its result to
     * onActivityResult under CONTACT_PICKER_REQUEST.
     */
    private fun openContacts() {
        MultiContactPicker.Builder(activity!!)
            .hideScrollbar(false)
            .showTrack(true)
            .searchIconColor(Color.WHITE)
            .setChoiceMode(0)
            .handleColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.colorPrimaryDark
                )
            )
            .bubbleColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.colorPrimaryDark
                )
            )
            .bubbleTextColor(Color.WHITE)
            .setTitleText("Search contacts")
            .setLoadingType(1)
            .limitToColumn(LimitColumn.PHONE)
            .setActivityAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .showPickerForResult(CONTACT_PICKER_REQUEST)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CONTACT_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first phone number of each chosen contact is used, and the batch goes
                // ahead only if the first contact's number is non-empty. Example: numbers "555",
                // "" and "777" give ["555", "777"], while "", "555" sends nothing.
                val results = MultiContactPicker.obtainResult(data)
                if (results.isNotEmpty()) {
                    Log.d("MyTag", results[0].displayName)
                    Log.e("Data ", ": ${results[0].phoneNumbers[0].number}")
                    if (!results[0].phoneNumbers[0].number.equals("", ignoreCase = true)) {
                        val numbers = mutableListOf<String>()
                        for (i in 0 until results.size) {
                            if (!results[i].phoneNumbers[0].number.equals("", ignoreCase = true)) {
                                numbers.add(results[i].phoneNumbers[0].number)
                            }
                        }
                        // callSensSMS reads the first character of the joined list, so it is
                        // called only with at least one number.
                        if (numbers.isNotEmpty()) {
                            callSensSMS(numbers)
                        }
                    }

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("User closed the picker without selecting items.")
            }
        }
    }

    /**
     * Builds a plain-text send intent and, if an installed handler looks like the Gmail app, pins
     * the intent to it.
     */
    fun shareToGMail(email: Array<String>, subject: String, content: String) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_TEXT, content)

        val pm = activity!!.packageManager
        val matches = pm.queryIntentActivities(emailIntent, 0)
        var best: ResolveInfo? = null
        // Later matches overwrite earlier ones, so the last matching handler returned by the
        // package manager wins.
        for (info in matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase()
                    .contains("gmail")
            ) best = info
        // With no match the intent stays implicit and the system chooses the handler.
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name)
        activity!!.startActivity(emailIntent)
    }

    /**
     * Refreshes the bottom bar and avatar on every resume, so changes made in the profile editor
     * appear when the user comes back.
     */
    override fun onResume() {
        if (bottomNavListener != null) {
            bottomNavListener!!.showBottomNavigationView()
        }
        // The default avatar depends on gender: "Male" uses the boy drawable, "Female" the girl
        // drawable, compared without case.
        if (loadPreferences(
                activity!!,
                "gender"
            ).equals("Male", ignoreCase = true)
        ) {
            // An empty stored image URL means the default drawable is set directly instead of
            // starting a Glide load.
            if (loadPreferences(activity!!, "image").equals("", ignoreCase = true)
            ) {
                rootView!!.findViewById<CircleImageView>(R.id.iv_user_image)
                    .setImageResource(R.drawable.boy)
            } else {
                Glide.with(activity!!)
                    .load(loadPreferences(activity!!, "image"))
                    .apply(
                        RequestOptions.centerCropTransform().dontAnimate().placeholder(
                            R.drawable.boy
                        )
                    )
                    .into(rootView!!.findViewById<CircleImageView>(R.id.iv_user_image))
            }
        } else if (loadPreferences(
                activity!!,
                "gender"
            ).equals("Female", ignoreCase = true)
        ) {
            if (loadPreferences(activity!!, "image").equals("", ignoreCase = true)
            ) {
                rootView!!.findViewById<CircleImageView>(R.id.iv_user_image)
                    .setImageResource(R.drawable.girl)
            } else {
                Glide.with(activity!!)
                    .load(loadPreferences(activity!!, "image"))
                    .apply(
                        RequestOptions.centerCropTransform().dontAnimate().placeholder(
                            R.drawable.girl
                        )
                    )
                    .into(rootView!!.findViewById<CircleImageView>(R.id.iv_user_image))
            }
        } else {
            // For any other gender value an image loads only when a URL is stored, with the girl
            // placeholder; otherwise the view keeps whatever it shows.
            if (loadPreferences(activity!!, "image").isNotEmpty()) {
                Glide.with(activity!!)
                    .load(loadPreferences(activity!!, "image"))
                    .apply(
                        RequestOptions.centerCropTransform().dontAnimate().placeholder(
                            R.drawable.girl
                        )
                    )
                    .into(rootView!!.findViewById<CircleImageView>(R.id.iv_user_image))
            }
            // The progress bar is hidden only in this branch; the male and female branches leave
            // its visibility as it is.
            val apiCallProgress = rootView!!.findViewById<ProgressBar>(R.id.progress_bar)
            apiCallProgress.visibility = View.GONE

        }
        super.onResume()
    }

    /**
     * Builds an unshown showcase bubble aimed at the name row of the given view; each of its four
     * callbacks simply dismisses it, and the caller calls show().
     */
    private fun getSimpleShowCaseBuilder(view: View): BubbleShowCaseBuilder {
        return BubbleShowCaseBuilder(activity!!) //Activity instance
            .backgroundColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.colorPrimaryDark
                )
            )
            .disableTargetClick(false)
            .description("Add your medical interests here")
            .arrowPosition(BubbleShowCase.ArrowPosition.TOP)
            .listener(object : BubbleShowCaseListener {
                override fun onTargetClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }

                override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }

                override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }

                override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {
                    bubbleShowCase.dismiss()
                }
            }).targetView(view.findViewById(R.id.ll_name))
    }

    /**
     * Handles only the contacts request; other request codes are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            CONTACTS_REQUEST_CODE -> {
                // The picker opens only when there is a result, the first one is a grant and the
                // rationale check for that permission returns false; every other outcome shows the
                // explanatory toast.
                if (grantResults.isNotEmpty() &&
                    permissions.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        activity!!,
                        permissions[0]
                    )
                ) {
                    openContacts()
                } else {
                    toast(
                        activity!!, "You need to allow contacts permission to fetch " +
                                "contacts."
                    )
                    // User has deny from permission dialog
                }
            }
        }
    }

    /**
     * Sends one invite SMS request for all numbers, naming the stored user as sender, and reports
     * the server's message as a toast.
     */
    private fun callSensSMS(to: MutableList<String>) {
        if (verifyAvailableNetwork(activity!!)) {
            val apiInterface = ApiProvider.provideApi()
            val name = loadPreferences(activity!!, "name")
            val stringBuilder = StringBuilder()
            // Joins the numbers with commas. Example: ["555 1", "777"] gives "555 1,777".
            for (i in to.indices) {
                when (i) {
                    0 -> stringBuilder.append(to[i])
                    else -> stringBuilder.append(",").append(to[i])
                }
            }
            // Drops a leading comma if the joined text starts with one; an empty list would fail
            // here because index 0 does not exist.
            val recipients: String = when {
                stringBuilder.toString()[0].toString().equals(",", ignoreCase = true) -> stringBuilder.toString()
                    .substring(1, stringBuilder.toString().length)
                else -> stringBuilder.toString()
            }
            // Spaces are removed from the recipients, so "555 1,777" is sent as "555 1" with the
            // space gone, giving "5551,777". The name appears both in the message text and as the
            // sender.
            val url =
                HttpUrl.parse(ApiProvider.SERVER + "/app/index.php/API/sendSms")
                    ?.newBuilder()
                    ?.addQueryParameter("to", recipients.replace(" ", ""))
                    ?.addQueryParameter("text", "$name has invited you to use Sickshare mobile app.")
                    ?.addQueryParameter("from", name)
                    ?.build()
            // If the base URL does not parse, the chain yields null and this `!!` throws.
            val smsResponse =
                apiInterface.sendSms(url!!)

            Network.request(smsResponse, {
                hideProgress(activity!!)
                // Short toast on success, long toast on failure, with the server's message text
                // either way.
                if (it.status.equals("success") && it.errorCode == 0) {
                    toast(activity!!, it.message, Toast.LENGTH_SHORT)
                } else {
                    toast(activity!!, it.message, Toast.LENGTH_LONG)
                }
            }, {
                // Hides progress first so the retry dialog is not left under a spinner, then picks
                // the message by exception type.
                hideProgress(activity!!)
                try {
                    when (it) {
                        is SocketTimeoutException -> handleException(
                            R.string.str_timeout,
                            to
                        )
                        is UnknownHostException -> handleException(
                            R.string.str_connection,
                            to
                        )
                        is ConnectException -> handleException(
                            R.string.str_connection,
                            to
                        )
                        else -> handleException(R.string.str_fail, to)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, {
                // The third callback shows progress and the fourth hides it, framing the request
                // in the loading indicator.
                showProgress(activity!!)
            }, {
                hideProgress(activity!!)
            })
        } else toast(activity!!, getString(R.string.internet_check), Toast.LENGTH_SHORT)
    }


    /**
     * Shows a retry dialog for a failed invite; retry resends the same number list. Any error
     * while building or showing the dialog is dropped silently.
     */
    private fun handleException(res: Int?, to: MutableList<String>) {
        try {
            val dialog = MaterialDialog(activity!!)
            dialog.message(res)
            dialog.positiveButton(R.string.str_retry)
            dialog.positiveButton {
                dialog.dismiss()
                callSensSMS(to)
            }
            dialog.show()
        } catch (e: Exception) {
        }
    }


    /**
     * Factory and tag; newInstance takes no arguments because all state is read from preferences
     * at view creation.
     */
    companion object {
        fun newInstance(): SettingsFragment = SettingsFragment()
        const val TAG = "SettingsFragment"
    }
}
