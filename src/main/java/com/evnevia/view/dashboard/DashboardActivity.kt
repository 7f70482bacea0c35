/*
 * Hosts the dashboard's fragment container and bottom navigation bar, picking the first tab from
 * the launching intent and then swapping fragments as tabs are tapped. While resumed, local
 * broadcasts add numbered badges to the notification and message items, and opening a tab hides
 * and clears that tab's badges from the shared lists. Location arrives by two paths:
 * locationUpdate checks or requests coarse-location permission and reads the fused last location,
 * while a successful settings resolution leads to observeLocation. observeLocation stores
 * coordinates and a place name in preferences and sends the coordinates to the server. An SMS
 * invite call shows a blocking progress dialog and offers a retry dialog on network errors.
 */
package com.evnevia.view.dashboard

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.afollestad.materialdialogs.MaterialDialog
import com.sybetia.droidmotion.listener.BottomNavigationViewListener
import com.github.florent37.rxgps.RxGps
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.snackbar.Snackbar
import com.evnevia.R
import com.evnevia.util.hideProgressExt
import com.evnevia.util.loadPreferences
import com.evnevia.util.replaceFragmentInActivity
import com.evnevia.util.savePreferences
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.util.listener.LocationListener
import com.evnevia.view.chat.MessagesFragment
import com.evnevia.view.search.SearchFragment
import com.evnevia.view.settings.SettingsFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

import kotlinx.android.synthetic.main.activity_dashboard.*

import okhttp3.HttpUrl

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

/**
 * Implements the bar hide and show callbacks and the profile and location callbacks, so code
 * holding this activity as one of those interfaces can drive the bar or ask for a location
 * refresh.
 */
class DashboardActivity : AppCompatActivity(), BottomNavigationViewListener, LocationListener {

    /**
     * Left empty, so this callback has no effect on the dashboard.
     */
    override fun profileUpdate() {
    }

    /**
     * Starts a location refresh. Without coarse-location permission it begins the request flow,
     * and a grant in onRequestPermissionsResult then calls getLastLocation. With permission
     * already held, it reads the last location at once.
     */
    override fun locationUpdate() {
        if (!checkPermissions()) {
            requestPermissions()
        } else {
            getLastLocation()
        }
    }

    /**
     * Assigned in onCreate; calling getLastLocation before that assignment throws on the lateinit
     * access.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Passed to startLocationPermissionRequest and matched in onRequestPermissionsResult, so only
     * results for this request are handled there.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34

    /**
     * Replaced by each showProgress call and dismissed by hideProgress, so only the most recently
     * created dialog is held.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Request code for the location-settings resolution. onActivityResult starts observeLocation
     * only when this code returns with RESULT_OK, and forwards every other result to the fragment
     * in the container.
     */
    val REQUEST_CHECK = 1
    /**
     * Created in onCreate; observeLocation uses it for both the one-shot last location and the
     * geocoded low-power updates.
     */
    internal lateinit var rxGps: RxGps
    /**
     * Collects the observeLocation subscriptions through addDisposable. It is cleared when the
     * first geocoded address arrives.
     */
    var compositeDisposable: io.reactivex.disposables.CompositeDisposable? = null
    var badge: Badge? = null
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so badges are only
     * added while the activity is in the foreground.
     */
    private lateinit var myReceiver: BroadcastReceiver
    /**
     * Badges on the settings item, index 4. The settings tab hides one only when exactly one is
     * held, which is the case after the single addBadgeAt(4, 1) in onCreate.
     */
    val badges: MutableList<Badge>? = ArrayList()
    /**
     * Badges stacked on the message item, index 3. Each received message adds a new badge numbered
     * one more than the current list size, so the newest badge shows the running total.
     */
    val chatbadges: MutableList<Badge>? = ArrayList()
    /**
     * Badges stacked on the notification item, index 1, counted the same way. For example, two
     * likes while on the home tab add badges showing 1 and then 2.
     */
    val notibadges: MutableList<Badge>? = ArrayList()
    var count = -1

    /**
     * RequiresApi(O) covers the resources.getFont call below. All setup after setContentView sits
     * in one try, so an exception at any step skips every step after it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        try {
            compositeDisposable = CompositeDisposable()

            rxGps = RxGps(this)

            badge = QBadgeView(this)

            // The launching intent picks the first tab. A type extra of Request, Comment or Like,
            // in any case, opens notifications. A type of exactly "chat" opens messages. An
            // isFriendAdded flag of true opens search, and any other intent opens home.
            if (intent != null) {
                if (intent.hasExtra("type")) {
                    if (intent.getStringExtra("type").equals(
                            "Request",
                            true
                        ) || intent.getStringExtra("type").equals("Comment", true) ||
                        intent.getStringExtra("type").equals("Like", true)
                    ) {
                        // Setting selectedItemId here runs before the item listener is attached,
                        // so it only moves the highlight; setupFragment is what puts the fragment
                        // in place.
                        bottom_navigation.selectedItemId = R.id.action_notifi
                        setupFragment(NotificationFragment.newInstance())
                    } else if (intent.getStringExtra("type").equals("chat")) {
                        bottom_navigation.selectedItemId = R.id.action_message
                        setupFragment(MessagesFragment.newInstance())
                    }
                } else if (intent.hasExtra("isFriendAdded") && intent.getBooleanExtra(
                        "isFriendAdded",
                        false
                    )
                ) {
                    bottom_navigation.selectedItemId = R.id.action_search
                    setupFragment(SearchFragment.newInstance())
                } else {
                    bottom_navigation.selectedItemId = R.id.action_home
                    setupFragment(HomeFragment.newInstance())
                }
            } else {
                // With no intent the highlight is not set here, and only the home fragment is
                // added.
                setupFragment(HomeFragment.newInstance())
            }

            bottom_navigation.setTextSize(8f)
            // The font is applied only when the SDK level equals O exactly; on every other level
            // the bar keeps its default typeface.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                bottom_navigation.setTypeface(resources.getFont(R.font.worksans_semibold))
            }

            // Each tab first checks the fragment in the container, so tapping the current tab does
            // not stack a copy. Any other tap goes through openFragment, which replaces the
            // fragment and pushes onto the back stack. Returning true keeps the tapped item
            // highlighted.
            bottom_navigation.setOnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.action_home -> {
                        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                        if (currentFragment !is HomeFragment) {
                            openFragment(HomeFragment.newInstance())
                        }

                    }
                    R.id.action_notifi -> {
                        try {
                            // Every badge added to the notification item is bound back to item
                            // view 1 and hidden with an animation. The list is then emptied, so
                            // the next broadcast numbers its badge from 1 again.
                            if (notibadges != null && notibadges.isNotEmpty()) {
                                for (i in 0 until notibadges.size) {
                                    // The listener already runs on the main thread, so
                                    // runOnUiThread executes each block immediately, and every
                                    // get(i) happens before the clear below.
                                    runOnUiThread {
                                        notibadges.get(i)
                                            .bindTarget(bottom_navigation.getBottomNavigationItemView(1))
                                            .hide(true)
                                    }
                                }
                                notibadges.clear()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                        if (currentFragment !is NotificationFragment) {
                            openFragment(NotificationFragment.newInstance())
                        }
                    }
                    R.id.action_message -> {
                        // Same hide-and-clear as for notifications, applied to the message badges
                        // on item view 3.
                        if (chatbadges != null && chatbadges.isNotEmpty()) {
                            for (i in 0 until chatbadges.size) {
                                runOnUiThread {
                                    chatbadges.get(i)
                                        .bindTarget(bottom_navigation.getBottomNavigationItemView(3))
                                        .hide(true)
                                }

                            }
                            chatbadges.clear()
                        }
                        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                        if (currentFragment !is MessagesFragment) {
                            openFragment(MessagesFragment.newInstance())
                        }
                    }

                    R.id.action_search -> {
                        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                        if (currentFragment !is SearchFragment) {
                            openFragment(SearchFragment.newInstance())
                        }
                    }

                    R.id.action_settings -> {

                        // Only a lone settings badge is hidden, and here the list is cleared
                        // inside the block, which also runs immediately on the main thread.
                        if (badges != null && badges.isNotEmpty()) {
                            if (badges.size == 1) {
                                runOnUiThread {
                                    badges.get(0)
                                        .bindTarget(bottom_navigation.getBottomNavigationItemView(4))
                                        .hide(true)
                                    badges.clear()
                                }
                            }
                        }

                        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                        if (currentFragment !is SettingsFragment) {
                            openFragment(SettingsFragment.newInstance())
                        }
                    }
                }
                true
            }
            bottom_navigation.enableAnimation(false)
            bottom_navigation.enableShiftingMode(false)
            bottom_navigation.enableItemShiftingMode(false)

            // Gives the settings item a starting badge showing 1; opening the settings tab removes
            // it.
            addBadgeAt(4, 1)

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            // Actions are compared ignoring case. Like, comment and request add a notification
            // badge unless item 1 is current. A comment while item 1 is current instead tells the
            // shown NotificationFragment to reload its data. A message_rec adds a chat badge
            // unless item 3 is current. Any exception, including a failed cast, is printed and the
            // broadcast is dropped.
            myReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    try {
                        if (intent.action!!.equals("like", true)) {
                            if (bottom_navigation.getCurrentItem() != 1) {
                                addBadgeAt(1, notibadges!!.size + 1)
                            }
                        } else if (intent.action!!.equals("comment", true)) {
                            if (bottom_navigation.getCurrentItem() != 1) {
                                addBadgeAt(1, notibadges!!.size + 1)
                            } else {
                                (supportFragmentManager.findFragmentById(R.id.fragment_container) as NotificationFragment).callNotificationData()
                            }
                        } else if (intent.action!!.equals("request", true)) {
                            if (bottom_navigation.getCurrentItem() != 1) {
                                addBadgeAt(1, notibadges!!.size + 1)
                            }
                        } else if (intent.action!!.equals("message_rec", true)) {
                            if (bottom_navigation.getCurrentItem() != 3) {

                                addBadgeAt(3, chatbadges!!.size + 1)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            // The same receiver is registered four times with one action each. The single
            // unregisterReceiver in onPause removes all four registrations, because
            // LocalBroadcastManager drops every filter held for that receiver.
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(myReceiver, IntentFilter("like"))

            LocalBroadcastManager.getInstance(this)
                .registerReceiver(myReceiver, IntentFilter("comment"))

            LocalBroadcastManager.getInstance(this)
                .registerReceiver(myReceiver, IntentFilter("request"))

            LocalBroadcastManager.getInstance(this)
                .registerReceiver(myReceiver, IntentFilter("message_rec"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call creates a new badge view instead of updating an existing one. The badge is bound
     * to the item view at the given index with the given number and gravity offsets of 12 and 2,
     * and its drag listener does nothing. Only indexes 1, 3 and 4 are handled, each with its own
     * list; any other index adds nothing.
     */
    fun addBadgeAt(
        position: Int,
        number: Int
    ) {
        if (position == 1) {
            var badge = QBadgeView(this)
                .setBadgeNumber(number)
                .setGravityOffset(12f, 2f, true)
                .bindTarget(bottom_navigation.getBottomNavigationItemView(position))
                .setOnDragStateChangedListener(object : Badge.OnDragStateChangedListener {
                    override fun onDragStateChanged(
                        dragState: Int,
                        badge: Badge?,
                        targetView: View?
                    ) {

                    }
                })
            notibadges!!.add(badge)
        } else if (position == 3) {
            var badge = QBadgeView(this)
                .setBadgeNumber(number)
                .setGravityOffset(12f, 2f, true)
                .bindTarget(bottom_navigation.getBottomNavigationItemView(position))
                .setOnDragStateChangedListener(object : Badge.OnDragStateChangedListener {
                    override fun onDragStateChanged(
                        dragState: Int,
                        badge: Badge?,
                        targetView: View?
                    ) {

                    }
                })
            chatbadges!!.add(badge)
        } else if (position == 4) {
            var badge = QBadgeView(this)
                .setBadgeNumber(number)
                .setGravityOffset(12f, 2f, true)
                .bindTarget(bottom_navigation.getBottomNavigationItemView(position))
                .setOnDragStateChangedListener(object : Badge.OnDragStateChangedListener {
                    override fun onDragStateChanged(
                        dragState: Int,
                        badge: Badge?,
                        targetView: View?
                    ) {

                    }
                })
            badges!!.add(badge)
        }
    }

    /**
     * On any of the tab fragments, back asks whether to leave the app instead of popping the back
     * stack that openFragment fills. Only another fragment in the container, or an empty
     * container, falls through to the default behaviour.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (currentFragment is HomeFragment) {
            exitApp()
        } else if (currentFragment is NotificationFragment) {
            exitApp()
        } else if (currentFragment is MessagesFragment) {
            exitApp()
        } else if (currentFragment is HomeFragment) {
            exitApp()
        } else if (currentFragment is SettingsFragment) {
            exitApp()
        } else if (currentFragment is SearchFragment) {
            exitApp()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Yes finishes this activity; no only closes the dialog and leaves the current tab as it was.
     */
    private fun exitApp() {
        MaterialDialog(this).show {
            message(R.string.str_exist_app)
            positiveButton(R.string.str_yes)
            negativeButton(R.string.str_no)
            positiveButton {
                this@DashboardActivity.finish()
            }
            negativeButton {
                dismiss()
            }
        }
    }

    fun removePaddingFromNavigationItem() {
        // Treats the bar's first child as its BottomNavigationMenuView. Each item's largeLabel,
        // when it is a TextView, gets zero padding on all sides.
        val menuView = bottom_navigation.getChildAt(0) as BottomNavigationMenuView
        val menuItemCount = menuView.childCount

        for (position in 0 until menuItemCount) {
            val largeLabel = (menuView.getChildAt(position) as BottomNavigationItemView).findViewById<View>(
                R.id.largeLabel
            )
            if (largeLabel is TextView) {
                largeLabel.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Pushes the replacement onto the back stack. If commit throws, for example after the activity
     * state has been saved, the catch prints the error and the tab switch does not happen.
     */
    fun openFragment(fragment: Fragment) {
        try {
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container, fragment
            )
                .addToBackStack(null)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a fragment only when the container is empty. After recreation the restored fragment
     * stays, and the intent's choice of tab does not replace it.
     */
    private fun setupFragment(fragment: Fragment) {
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            replaceFragmentInActivity(
                this,
                fragment, R.id.fragment_container
            )
        }
    }

    /**
     * Only the settings-resolution result is handled here. Every other result goes to the fragment
     * in the container, or nowhere if the container is empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHECK && resultCode == Activity.RESULT_OK) {
            observeLocation()
        } else {
            val fragment =
                supportFragmentManager.findFragmentById(R.id.fragment_container)
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Builds the invite URL by hand. Spaces are stripped from the number before encoding, and the
     * saved name fills both the text and from parameters. With no network, the call is skipped and
     * a short toast is shown instead.
     */
    internal fun callSensSMS(
        to: String,
        name: String
    ) {
        if (verifyAvailableNetwork(this)) {
            val origName = loadPreferences(this, "name")
            val url = HttpUrl.parse(
                ApiProvider.SERVER + "/sick_share/index.php/API/sendSms?to=" + (Uri.encode(to.replace(
                    " ",
                    ""
                )) + "&text=" + Uri.encode(origName) + " has invited you to use Sickshare mobile app.&from=" + Uri.encode(origName))
            )
            // The third callback shows the progress dialog and the other three hide it. A reply
            // counts as success only when status is "success" and errorCode is 0; a success toast
            // is short, and any other reply shows the server message for longer.
            Network.request(
                ApiProvider.provideApi().sendSms(url!!),
                {
                    hideProgress()
                    if (it.status.equals("success") && it.errorCode == 0) {
                        toast(this, it.message, Toast.LENGTH_SHORT)
                    } else toast(this, it.message, Toast.LENGTH_LONG)
                },
                {
                    hideProgress()
                    try {
                        // Timeouts, unknown hosts and refused connections each get a specific
                        // message in the retry dialog; every other error gets the generic failure
                        // text.
                        if (it is SocketTimeoutException) {
                            handleException(R.string.str_timeout, to, name)
                        } else if (it is UnknownHostException) {
                            handleException(R.string.str_connection, to, name)
                        } else if (it is ConnectException) {
                            handleException(R.string.str_connection, to, name)
                        } else {
                            handleException(R.string.str_fail, to, name)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                {
                    showProgress()
                },
                {
                    hideProgress()
                })
        } else {
            val text = getString(R.string.internet_check)
            toast(this, text, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Non-cancelable, so the user waits until a callback in callSensSMS dismisses it.
     */
    private fun showProgress() {
        progressDialog = ProgressDialog(this)
        progressDialog!!.setMessage(getString(R.string.str_loading))
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    private fun hideProgress() {
        progressDialog!!.dismiss()
    }

    /**
     * Retry closes the dialog and runs callSensSMS again with the same number and name. The dialog
     * has no negative button, so it is closed only by retrying or by a normal dismiss.
     */
    private fun handleException(
        res: Int?,
        to: String,
        name: String
    ) {
        try {
            MaterialDialog(this).show {
                message(res)
                positiveButton(R.string.str_retry)
                positiveButton {
                    dismiss()
                    callSensSMS(to, name)
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun hideBottomNavigationView() {
        // Slides down by the bar's own height only from the resting position 0. A call made while
        // a slide is in progress does not restart it. For example, with a height of 56 the bar
        // moves from 0 to 56 over 250 ms.
        if (bottom_navigation.translationY == 0f) bottom_navigation.animate().translationY(
            bottom_navigation.height.toFloat()
        ).setDuration(250).start()
    }

    override fun showBottomNavigationView() {
        // Slides back only once the bar is fully off, at or beyond its height, so a call during
        // the hide animation is ignored. The return from 56 to 0 takes 400 ms.
        if (bottom_navigation.translationY >= bottom_navigation.height.toFloat())
            bottom_navigation.animate().translationY(0f).setDuration(400).start()
    }

    /**
     * On every touch-down, if a focused EditText is hit outside its bounds, the keyboard is
     * hidden. The event always continues to normal dispatch afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {

                val imm =
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!
                imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isShouldHideKeyboard(
        v: View?,
        event: MotionEvent
    ): Boolean {
        // Compares the field's window position with the touch point using strict bounds, so a
        // touch exactly on an edge counts as outside. For example, with a field at left 10, top
        // 100, width 200 and height 50, a touch at (50, 120) is inside and returns false, while
        // (50, 160) is past the bottom at 150 and returns true. A non-EditText focus never hides
        // the keyboard.
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * Starts two subscriptions, both recorded through addDisposable. The first takes a one-shot
     * last location, stores latitude and longitude as strings and posts them to the server. The
     * second geocodes low-power updates and saves the first address line as location_name. A
     * permission error is only logged, and other errors on the first stream are ignored.
     */
    @SuppressLint("CheckResult")
    private fun observeLocation() {
        try {
            rxGps
                .lastLocation()
                .doOnSubscribe { addDisposable(it) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ location ->
                    hideProgressExt(this)
                    Timber.e("loc" + location.latitude)
                    savePreferences(
                        this@DashboardActivity,
                        "latitude", location.latitude.toString() + ""
                    )
                    savePreferences(
                        this@DashboardActivity,
                        "longitude", location.longitude.toString() + ""
                    )
                    // Must follow the two savePreferences calls, because callLocationUpdate reads
                    // the coordinates back from preferences rather than from the location object.
                    callLocationUpdate()
                }, { throwable ->
                    if (throwable is RxGps.PermissionException) {
                        Timber.e("throwable")
                    } else if (throwable is RxGps.PlayServicesNotAvailableException) {
                    }
                })

            rxGps.locationLowPower()
                .flatMapMaybe { location -> rxGps.geocoding(location) }


                .doOnSubscribe { addDisposable(it) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { address ->
                    Timber.e(address.getAddressLine(0))
                    // Clearing disposes every subscription collected so far, so the low-power
                    // updates stop after the first geocoded address.
                    compositeDisposable!!.clear()
                    savePreferences(this, "location_name", address.getAddressLine(0))

                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * compositeDisposable is set in onCreate. After a clear it remains usable, so later
     * subscriptions are tracked again.
     */
    fun addDisposable(disposable: Disposable) {
        compositeDisposable!!.add(disposable)
    }

    /**
     * Checks only the GPS provider, so the result is false even when network location is on.
     */
    fun isGPSEnabled(mContext: Context): Boolean {
        val lm = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    /**
     * Asks Play services whether the device settings satisfy a high-accuracy request. SUCCESS
     * starts observeLocation directly. RESOLUTION_REQUIRED opens the system dialog, whose result
     * returns to onActivityResult under REQUEST_CHECK. SETTINGS_CHANGE_UNAVAILABLE is only logged.
     */
    private fun displayLocationSettingsRequest(context: Context) {
        try {
            val googleApiClient = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build()
            googleApiClient.connect()

            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest.interval = 10000
            // The fastest interval is half the normal one: 10000 / 2 gives 5000 ms against a 10000
            // ms interval.
            locationRequest.fastestInterval = (10000 / 2).toLong()

            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            // Always-show makes the resolution dialog appear even when location was turned off on
            // an earlier prompt.
            builder.setAlwaysShow(true)

            val result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
            result.setResultCallback { result ->
                val status = result.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> {
                        observeLocation()
                        Log.i("", "All location settings are satisfied.")
                    }
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                        try {
                            status.startResolutionForResult(this, REQUEST_CHECK)
                        } catch (e: IntentSender.SendIntentException) {
                            Log.i("", "PendingIntent unable to execute request.")
                        }
                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.i(
                        "",
                        "Location settings are inadequate, and cannot be fixed here. Dialog not created."
                    )
                }
            }
        } catch (e: Exception) {

        }
    }

    /*
    * call api to update location
    * */
    private fun callLocationUpdate() {
        // Sends the user id, longitude and latitude in that order, all as the strings saved in
        // preferences. Only a reply that is not "success" with errorCode 0 is shown; errors and
        // progress callbacks do nothing.
        try {
            Network.request(
                ApiProvider.provideApi().updatelocationbyuser(
                    loadPreferences(this@DashboardActivity, "userId"),
                    loadPreferences(this@DashboardActivity, "longitude"),
                    loadPreferences(this@DashboardActivity, "latitude")
                ),
                {
                    if (!(it.status.equals("success") && it.errorCode == 0)) {
                        toast(this@DashboardActivity, it.message, Toast.LENGTH_LONG)
                    }
                },
                {

                },
                {

                },
                {

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callers reach this only after checkPermissions passes or a grant arrives. The listener is
     * scoped to this activity, so it is removed if the activity stops before the task completes.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        fusedLocationClient.lastLocation
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful && task.result != null) {
                    // The coordinates are stored before geocoding starts, so a geocoder failure
                    // cannot lose them.
                    savePreferences(this, "latitude", task.result!!.latitude.toString() + "")
                    savePreferences(this, "longitude", task.result!!.longitude.toString() + "")


                    val latitude = task.result!!.latitude
                    val longitude = task.result!!.longitude


                    // The geocoder finds no address for some places, and none without a network;
                    // the coordinates are kept all the same.
                    try {
                        val geocoder =
                            Geocoder(
                                this,
                                Locale.getDefault()
                            )
                        // Asks for at most one result. An empty list makes index 0 throw, the
                        // catch prints it, and location_name keeps its earlier value.
                        val addresses = geocoder.getFromLocation(latitude, longitude, 1)
                        val address =
                            addresses[0].getAddressLine(0)

                        Log.e("Address ", ":$address")
                        savePreferences(this, "location_name", address)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // Runs for a failed task and also for a successful one with no last location.
                    // In both cases an indefinite snackbar reports that no location was found.
                    Log.w("Login", "getLastLocation:exception", task.exception)
                    showSnackbar(R.string.no_location_detected)
                }
            }
    }

    /**
     * The snackbar stays until it is dismissed or replaced. An action is attached only when both a
     * non-zero string id and a listener are given.
     */
    private fun showSnackbar(
        snackStrId: Int, actionStrId: Int = 0,
        listener: View.OnClickListener? = null
    ) {
        val snackbar = Snackbar.make(
            findViewById<View>(android.R.id.content), getString(snackStrId),
            Snackbar.LENGTH_INDEFINITE
        )
        if (actionStrId != 0 && listener != null) {
            snackbar.setAction(getString(actionStrId), listener)
        }
        snackbar.show()
    }

    /**
     * Only coarse location is checked, matching the single permission requested below.
     */
    private fun checkPermissions(): Boolean {
        val permissionState = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermissions() {
        // When the system says a rationale is due, the request waits until the user taps OK on an
        // explanatory snackbar; otherwise the request starts at once.
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if (shouldProvideRationale) {
            Log.i("Login", "Displaying permission rationale to provide additional context.")
            showSnackbar(R.string.permission_rationale,
                android.R.string.ok, View.OnClickListener {
                    startLocationPermissionRequest()
                })

        } else {
            Log.i("Login", "Requesting permission")
            startLocationPermissionRequest()
        }
    }

    private fun startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_PERMISSIONS_REQUEST_CODE
        )
    }

    /**
     * An empty result means the interaction was cancelled. Only grantResults[0] is read, since a
     * single permission is requested. A denial shows a snackbar whose Settings action opens this
     * package's app-details screen.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.i("Login", "onRequestPermissionResult")
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            when {
                grantResults.isEmpty() -> Log.i("Login", "User interaction was cancelled.")
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> getLastLocation()
                else -> showSnackbar(R.string.permission_denied_explanation, R.string.settings,
                    View.OnClickListener {
                        val intent = Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", "com.evnevia", null)
                            // The new-task flag starts the details screen as its own task rather
                            // than on top of this activity's stack.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                    })
            }
        }
    }
}
