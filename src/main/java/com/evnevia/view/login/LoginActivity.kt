/*
 * Drives the login screen: email and password login, Google and Facebook sign-in, password reset,
 * and collection of the device location that every login request sends. onStart checks location
 * permission and reads the last known position, while observeLocation and the location settings
 * check collect it again after sign-in screens or settings dialogs return through
 * onActivityResult. Latitude, longitude and an address line are stored as string preferences,
 * which callLogin and callSocialLogin read back just before calling the API. A successful response
 * stores the user's profile fields in preferences, opens DashboardActivity and finishes this
 * activity. Network failures open a dialog whose retry button calls the same login method again.
 */
package com.evnevia.view.login

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.florent37.rxgps.RxGps
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.snackbar.Snackbar
import com.onesignal.OneSignal
import com.evnevia.R
import com.evnevia.util.afterTextChanged
import com.evnevia.util.hideProgress
import com.evnevia.util.loadPreferences
import com.evnevia.util.savePreferences
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.view.signup.SignUpActivity

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

import kotlinx.android.synthetic.main.activity_login.*

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

class LoginActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Built in googleInitiations during onCreate; supplies the sign-in intent in onClick and is
     * reset after each Google result in onActivityResult.
     */
    private var mGoogleApiClient: GoogleApiClient? = null

    /**
     * Request code sent with the Google sign-in intent and matched in onActivityResult to pick out
     * that result.
     */
    private val RC_SIGN_IN = 9001

    private var progressDialog: ProgressDialog? = null

    /**
     * Created in onCreate; collects the location subscriptions made in observeLocation so
     * onDestroy can dispose them together.
     */
    var compositeDisposable: CompositeDisposable? = null

    /**
     * Assigned in onCreate; observeLocation reads from it, so onCreate must finish that step
     * before any location callback arrives.
     */
    internal lateinit var rxGps: RxGps

    /**
     * Sent as the device id with every login call. It starts empty, takes the OneSignal user id in
     * onCreate when there is one, and is replaced by the Google account id after a Google sign-in.
     */
    var deviceId: String? = ""

    /**
     * Stays null until the Facebook button is tapped, so onActivityResult forwards results to the
     * Facebook SDK only after logInWithFacebook has run.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Ties the location permission request to its answer in onRequestPermissionsResult; any other
     * request code is ignored there.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34

    /**
     * Used by getLastLocation, which onStart can call. The assignment at the end of onCreate must
     * therefore succeed before the first onStart.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Called by the auto-managed Google client when it cannot connect; the failure is only logged.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

        Log.d("SickShare", "onConnectionFailed:" + connectionResult)

    }

    @SuppressLint("BinaryOperationInTimber")
    override fun onCreate(savedInstanceState: Bundle?) {

        // Every step below sits in one try block, so an exception skips all later steps, such as
        // assigning fusedLocationClient, and is only printed.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        try {
            val actionBar = supportActionBar

            actionBar?.hide()

            img_gplus_sign_in.setOnClickListener(this)

            img_fb_sign_in.setOnClickListener(this)

            txt_forgot_pass.setOnClickListener(this)

            txt_sign_up.setOnClickListener(this)

            // Must exist before any location subscription, because addDisposable and onDestroy
            // dereference it with !!.
            compositeDisposable = CompositeDisposable()

            rxGps = RxGps(this)

            googleInitiations()

            setListeners()

            val status = OneSignal.getPermissionSubscriptionState()

            Timber.d(status.subscriptionStatus.userId)

            Timber.d(status.subscriptionStatus.pushToken)

            // The OneSignal user id replaces the empty default only when it is non-null, so
            // deviceId keeps "" if push subscription has not finished yet.
            status.subscriptionStatus.userId?.let { deviceId = it }

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Clearing disposes the location subscriptions still running, so their callbacks never reach a
     * destroyed activity.
     */
    override fun onDestroy() {

        compositeDisposable!!.clear()

        super.onDestroy()

    }

    /**
     * This runs every time the screen becomes visible, including after a return from the settings
     * screen, so location is read again each time permission is present.
     */
    override fun onStart() {

        super.onStart()

        if (!checkPermissions())

            requestPermissions()

        else getLastLocation()
    }

    /**
     * Requests the email scope because callSocialLogin cannot run without an email.
     */
    private fun googleInitiations() {

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()

        // With enableAutoManage the client connects and disconnects with this activity's
        // lifecycle, and connection failures reach onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build()

    }

    private fun setListeners() {

        // Only the sign-in button sends a request; the text watchers below just show or clear
        // field errors.
        btn_sign_in?.setOnClickListener({ callLogin() })

        // Runs on every edit, so the error text follows the field while the user types.
        email_edit_text?.afterTextChanged { validateEmail() }

        password_edit_text?.afterTextChanged { validatePass() }

        // Terms of Use and Privacy Policy both open SupportActivity with a page URL under
        // ApiProvider.SERVER and a title passed as extras.
        txt_terms_of_use.setOnClickListener({

            val intent = Intent(this, SupportActivity::class.java)
            intent.putExtra("URL", ApiProvider.SERVER + "/sick_share/eula_sickshare.html")
            intent.putExtra("TITLE", "Terms of Use")
            startActivity(intent)

        })

        txt_privacy_policy.setOnClickListener({

            val intent = Intent(this, SupportActivity::class.java)
            intent.putExtra("URL", ApiProvider.SERVER + "/sick_share/privacy_policy_sickshare.html")
            intent.putExtra("TITLE", "Privacy Policy")
            startActivity(intent)

        })

    }

    /**
     * Starts two independent streams: a single last-known fix that stores the coordinates, and
     * low-power updates that are reverse-geocoded to store an address line.
     */
    @SuppressLint("CheckResult")
    private fun observeLocation() {

        try {

            val locationObservable: Maybe<Location> = rxGps.lastLocation()

            // Registering at subscribe time puts the subscription in compositeDisposable before
            // any item arrives, so a later clear always reaches it.
            locationObservable.doOnSubscribe { addDisposable(it) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Progress is hidden on success, on error and on empty completion, so the
                    // dialog shown by onActivityResult closes in every case.
                    hideProgress(this)
                    Timber.e("loc${it.latitude}")
                    savePreferences(this, "latitude", "${it.latitude}")
                    savePreferences(this, "longitude", "${it.longitude}")

                }, {

                    hideProgress(this)

                    it.printStackTrace()

                }, { hideProgress(this) })

            val locationObservablePower: Observable<Location> = rxGps.locationLowPower()

            // Each low-power fix is turned into at most one Address; fixes that geocode to nothing
            // emit no item.
            val locationObservableFlat = locationObservablePower.flatMapMaybe(rxGps::geocoding)

            locationObservableFlat.doOnSubscribe { addDisposable(it) }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Address> {
                    Timber.e(it.getAddressLine(0))
                    // Clearing disposes both subscriptions, this one included, so only the first
                    // geocoded address is stored and further updates stop.
                    compositeDisposable!!.clear()
                    savePreferences(this, "location_name", it.getAddressLine(0))

                }, LocationErrorHandler)
        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Fails with a null-pointer error if called before onCreate has created compositeDisposable.
     */
    fun addDisposable(disposable: Disposable) {

        compositeDisposable!!.add(disposable)

    }

    /**
     * Only the GPS provider is checked, so a device with network-based location but GPS off counts
     * as disabled.
     */
    fun isGPSEnabled(mContext: Context): Boolean {

        val locationManager: LocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    }

    /**
     * Asks Play Services whether the device settings meet a high-accuracy request. It gets the
     * location immediately, asks the user to change settings, or only logs, depending on the
     * status returned.
     */
    private fun displayLocationSettingsRequest(context: Context) {

        try {

            // This client is separate from mGoogleApiClient and exists only for this settings
            // check.
            val googleApiClient = GoogleApiClient.Builder(context).addApi(LocationServices.API).build()

            googleApiClient.connect()

            val locationRequest = LocationRequest.create()

            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            // Updates every 10000 ms, with the fastest interval at half that: 10000 / 2 = 5000 ms.
            locationRequest.interval = 10000

            locationRequest.fastestInterval = (10000 / 2).toLong()

            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

            // Keeps the settings dialog from offering a "never" choice, so the user sees the
            // prompt again on later checks.
            builder.setAlwaysShow(true)

            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())

            result.setResultCallback { settingsResult ->

                val status = settingsResult.status

                // Only these three status codes are handled; any other code leaves the callback
                // without action.
                when (status.statusCode) {

                    LocationSettingsStatusCodes.SUCCESS -> {

                        observeLocation()

                        Log.i("", "All location settings are satisfied.")

                    }

                    // The resolution dialog returns through onActivityResult with REQUEST_CHECK,
                    // and that branch starts observeLocation.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {

                        Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ")

                        try {

                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().

                            status.startResolutionForResult(this, REQUEST_CHECK)

                        } catch (e: IntentSender.SendIntentException) {

                            Log.i("", "PendingIntent unable to execute request.")

                        }

                    }

                    // Nothing more happens here, so no coordinates are collected on this path.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.i("", "Location settings are inadequate, and cannot be fixed here. Dialog not created.")

                }

            }

        } catch (e: Exception) { }

    }

    /**
     * Shows which rule the email breaks. Emptiness is tested on the untrimmed text, so "   " is
     * not empty, then fails the trimmed pattern check and gets val_valid_email rather than
     * val_email.
     */
    private fun validateEmail() {

        try {

            if (email_edit_text.text.toString().isNotEmpty()) {

                // A valid address clears the error; each failure also moves focus back to the
                // email field.
                if (!isValidEmail(email_edit_text.text.toString().trim())) {

                    email_text_input.error = getString(R.string.val_valid_email)

                    email_edit_text.requestFocus()

                } else {

                    email_text_input.isErrorEnabled = false

                }

            } else {

                email_text_input.error = getString(R.string.val_email)

                email_edit_text.requestFocus()

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Lengths are counted without trimming: "12345" (5 characters) gets val_valid_pass, while
     * "123456" clears the error.
     */
    private fun validatePass() {

        try {

            when {

                password_edit_text.text.toString().isEmpty() -> {

                    password_text_input.error = getString(R.string.val_pass)

                    password_edit_text.requestFocus()

                }

                // Six spaces pass here, but callLogin trims before its emptiness test and rejects
                // them.
                password_edit_text.text.toString().length <= 5 -> {

                    password_text_input.error = getString(R.string.val_valid_pass)

                    password_edit_text.requestFocus()

                }

                else -> {

                    password_text_input.isErrorEnabled = false

                }

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Checks connectivity first, then the email, then the password, and sends the login request
     * only when all three pass. The same rules as the text watchers are applied again here.
     */
    fun callLogin() {

        try {

            if (verifyAvailableNetwork(this)) {

                // The email must be non-empty and match the pattern after trimming; otherwise
                // validateEmail is called to show the matching message.
                if (!email_edit_text.text.toString().trim().isNullOrEmpty() &&
                    isValidEmail(email_edit_text.text.toString().trim())) {

                    // Emptiness is tested on trimmed text but length on the raw text, so the
                    // password is sent untrimmed.
                    if (!password_edit_text.text.toString().trim().isNullOrEmpty() && password_edit_text.text.toString().length > 5) {

                        // Coordinates come from preferences written by getLastLocation or
                        // observeLocation; if neither has run, whatever loadPreferences returns
                        // for a missing key is sent.
                        val latitude = loadPreferences(applicationContext, "latitude")

                        val longitude = loadPreferences(applicationContext, "longitude")

                        val data = ApiProvider.provideApi().login(email_edit_text?.text.toString().trim(),password_edit_text?.text.toString(),"0", deviceId!!, latitude, longitude)

                        // The third callback shows progress and the fourth hides it; the success
                        // and error callbacks hide it as well.
                        Network.request(data, { response ->

                            hideProgress(this)

                            // Both status "success" and errorCode 0 are required; any other
                            // combination only shows the server's message as a toast.
                            if(response.status == "success" && response.errorCode == 0){

                                password_text_input.isErrorEnabled = false

                                email_text_input.isErrorEnabled = false

                                savePreferences(this, "userId",response.userDetail.id)

                                savePreferences(this, "is_notification",response.userDetail.is_notification)

                                savePreferences(this, "showInvite",true)

                                savePreferences(this, "email",response.userDetail.email)

                                savePreferences(this, "gender",response.userDetail.gender)

                                savePreferences(this, "image",response.userDetail.thumbnail_url)

                                savePreferences(this, "bigImage",response.userDetail.image_url)

                                // The name is stored if either part is non-empty: fname "Ana" with
                                // an empty lname stores "Ana " with a trailing space, and when
                                // both parts are empty any earlier stored name is kept.
                                if(!response.userDetail.lname.equals("", true) || !response.userDetail.fname.equals("", true)) {

                                    savePreferences(this, "name", "${response.userDetail.fname} ${response.userDetail.lname}")

                                }

                                toast(this, response.message, false)

                                // finish() removes the login screen, so Back from the dashboard
                                // does not come back here.
                                startActivity(Intent(this, DashboardActivity::class.java))

                                finish()

                            }else{

                                toast(this, response.message, true)

                            }


                        }, {

                            hideProgress(this)

                            try{

                                // Timeouts map to str_timeout, unknown host and refused
                                // connections to str_connection, and all other errors to str_fail;
                                // each dialog retries a password login.
                                when (it) {

                                    is SocketTimeoutException -> {

                                        handleException(R.string.str_timeout,"login","","")

                                    }

                                    is UnknownHostException -> {

                                        handleException(R.string.str_connection,"login","","")

                                    }

                                    is ConnectException -> {

                                        handleException(R.string.str_connection,"login","","")

                                    }

                                    else -> {

                                        handleException(R.string.str_fail,"login","","")

                                    }

                                }

                            } catch (e: Exception) {

                                e.printStackTrace()

                            }

                        }, {

                            showProgress(this)

                        }, {

                            hideProgress(this)

                        })

                    } else {

                        // Both an empty password and a short one land here and show val_pass.
                        password_text_input.error = getString(R.string.val_pass)

                        password_edit_text.requestFocus()

                    }

                } else {

                    // Called only to show the right email message; no request is sent.
                    validateEmail()

                }

            } else {

                toast(this, this.getString(R.string.internet_check), true)

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }


    /**
     * Logs in with a Google account id and email. The request uses an empty password and "1" where
     * the password login sends "0". Success and failure handling match callLogin, except that the
     * success toast uses the flag value true.
     */
    fun callSocialLogin(id: String, email: String) {

        try {

            if (verifyAvailableNetwork(this)) {

                val latitude = loadPreferences(applicationContext, "latitude")

                val longitude = loadPreferences(applicationContext, "longitude")

                // deviceId holds the Google account id at this point when the call came from
                // onActivityResult.
                val data = ApiProvider.provideApi().loginSocial(email,"","1", deviceId!!, latitude, longitude,id)

                Network.request(data, { response ->

                    hideProgress(this)

                    // The password field's error state is cleared too, even though this path never
                    // used it.
                    if(response.status == "success" && response.errorCode == 0){

                        password_text_input.isErrorEnabled = false

                        email_text_input.isErrorEnabled = false

                        savePreferences(this, "userId",response.userDetail.id)

                        savePreferences(this, "is_notification",response.userDetail.is_notification)

                        savePreferences(this, "showInvite",true)

                        savePreferences(this, "email",response.userDetail.email)

                        savePreferences(this, "gender",response.userDetail.gender)

                        savePreferences(this, "image",response.userDetail.thumbnail_url)

                        savePreferences(this, "bigImage",response.userDetail.image_url)

                        if(!response.userDetail.lname.equals("", true) || !response.userDetail.fname.equals("", true)) {

                            savePreferences(this, "name", "${response.userDetail.fname} ${response.userDetail.lname}")

                        }

                        toast(this, response.message,true)

                        startActivity(Intent(this, DashboardActivity::class.java))

                        finish()

                    }else{

                        toast(this, response.message, true)

                    }


                }, {

                    hideProgress(this)

                    try{

                        // Retries from the error dialog resend the same id and email, because they
                        // are passed on to handleException.
                        when (it) {

                            is SocketTimeoutException -> {

                                handleException(R.string.str_timeout,"social",email,id)

                            }

                            is UnknownHostException -> {

                                handleException(R.string.str_connection,"social",email,id)

                            }

                            is ConnectException -> {

                                handleException(R.string.str_connection,"social",email,id)

                            }

                            else -> {

                                handleException(R.string.str_fail,"social",email,id)

                            }

                        }

                    } catch (e: Exception) {

                        e.printStackTrace()

                    }

                }, {

                    showProgress(this)

                }, {

                    hideProgress(this)

                })

            } else {

                toast(this, this.getString(R.string.internet_check), true)

            }

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Shows the error message with a retry button. The api argument selects which call to repeat:
     * "login" reruns callLogin, which reads the fields again, and "social" reruns callSocialLogin
     * with the saved id and email. Any other value just closes the dialog.
     */
    private fun handleException(res: Int?, api: String, email: String, id: String) {

        try{

            val dialogBuilder = MaterialDialog(this)

            dialogBuilder.message(res)

            dialogBuilder.positiveButton(R.string.str_retry)

            // The dialog is dismissed after the retry call has started, so a new error dialog from
            // that call can already be open.
            dialogBuilder.positiveButton(click = {

                when(api)
                {

                    "login" -> callLogin()

                    "social" -> callSocialLogin(id,email)

                }

                dialogBuilder.dismiss()

            })

            dialogBuilder.show()

        } catch (e: Exception) {}

    }

    /**
     * Shows the message with only an OK button that closes the dialog; the forgot-password flow
     * uses this and offers no retry.
     */
    private fun handleException(res: Int?) {

        try{

            val dialogBuilder = MaterialDialog(this)

            dialogBuilder.message(res)

            dialogBuilder.positiveButton(R.string.str_ok)

            dialogBuilder.positiveButton(click = {

                dialogBuilder.dismiss()

            })

            dialogBuilder.show()

        } catch (e: Exception) {}

    }

    /**
     * Uses the platform's EMAIL_ADDRESS pattern and requires the whole string to match, so callers
     * trim first.
     */
    private fun isValidEmail(email: String): Boolean {

        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()

    }

    /**
     * Both social buttons check connectivity before starting any sign-in UI and show
     * internet_check as a long toast when offline.
     */
    override fun onClick(view: View) {

        when (view.id) {

            R.id.img_gplus_sign_in -> {

                if (!verifyAvailableNetwork(this)) {

                    Toast.makeText(applicationContext, getString(R.string.internet_check), Toast.LENGTH_LONG).show()

                } else startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN)

            }

            R.id.img_fb_sign_in -> {

                if (!verifyAvailableNetwork(this)) {

                    Toast.makeText(applicationContext, getString(R.string.internet_check), Toast.LENGTH_LONG).show()

                } else logInWithFacebook()

            }

            R.id.txt_forgot_pass -> showForgotPasswordDialog()

            R.id.txt_sign_up -> startActivity(Intent(this, SignUpActivity::class.java))

        }

    }

    /**
     * Throws ActivityNotFoundException if no installed app can handle ACTION_VIEW for the URI.
     */
    private fun openWebPage(urls: String, mContext: Context) {

        val webpage = Uri.parse(urls)

        val myIntent = Intent(Intent.ACTION_VIEW, webpage)

        mContext.startActivity(myIntent)

    }

    /**
     * Handles three kinds of results: Google sign-in, request code 101, and the location settings
     * resolution. Every result is also passed to the Facebook callback manager first. Any
     * exception inside is swallowed with no message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        try{

            // Does nothing until logInWithFacebook has created callbackManager; after that,
            // Facebook login results reach the registered callback this way.
            callbackManager?.onActivityResult(requestCode, resultCode, data)

            if (requestCode == RC_SIGN_IN) {

                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

                if (mGoogleApiClient != null) {

                    if (mGoogleApiClient!!.isConnected) {

                        // Clearing the default account makes the next Google tap show the account
                        // chooser again instead of reusing the last account.
                        mGoogleApiClient!!.clearDefaultAccountAndReconnect()

                    }

                }

                if (result.signInAccount != null) {

                    var email = ""

                    var socialId = ""

                    // A null email or id throws at the !! and ends handling silently in the outer
                    // catch, so no login is attempted.
                    if (result.signInAccount!!.email!!.isNotEmpty()) {

                        email = result.signInAccount!!.email!!

                    }

                    if (result.signInAccount!!.id!!.isNotEmpty()) {

                        socialId = result.signInAccount!!.id!!

                        // The Google account id also replaces deviceId, and that value stays for
                        // later login calls from this activity.
                        deviceId = result.signInAccount!!.id!!

                    }

                    // An account without an email is refused with val_restr_email; a missing id
                    // still logs in, with an empty social id.
                    if (email.isNotEmpty()) {

                        callSocialLogin(socialId, email)

                    } else Toast.makeText(applicationContext, getString(R.string.val_restr_email), Toast.LENGTH_SHORT).show()

                }

            } else if(requestCode == 101)
            {

                // For request code 101, location is read directly when GPS is on; otherwise the
                // settings check runs first and calls observeLocation itself on success.
                if (isGPSEnabled(applicationContext)) {

                    showProgress(this,getString(R.string.str_location))

                    observeLocation()

                } else displayLocationSettingsRequest(applicationContext)

            } else if (requestCode == REQUEST_CHECK){

                // Runs for the resolution dialog started in displayLocationSettingsRequest;
                // resultCode is not checked.
                showProgress(this,getString(R.string.str_location))

                observeLocation()
            }

        } catch (e: Exception) {
        }

    }

    /**
     * Builds a dialog with one email field. The submit button checks connectivity and the email
     * format before it calls callForgotPassword, passing the dialog along.
     */
    private fun showForgotPasswordDialog() {

        try {

            val alertDialog = AlertDialog.Builder(this@LoginActivity)

            val view = layoutInflater.inflate(R.layout.layout_forgotpassword, null)

            val emailEditText = view.findViewById<EditText>(R.id.email_forgot)

            alertDialog.setView(view)

            // Validation failures show a toast and move focus back to the field.
            alertDialog.setPositiveButton(getString(R.string.str_submit)) { inter, _ ->

                if (verifyAvailableNetwork(this)) {

                    if (emailEditText.text.toString().isNotEmpty()) {

                        if (!isValidEmail(emailEditText.text.toString().trim())) {

                            Toast.makeText(applicationContext,
                                getString(R.string.val_valid_email),
                                Toast.LENGTH_SHORT).show()

                            emailEditText.requestFocus()

                        } else callForgotPassword(emailEditText.text.toString().trim(), inter)

                    } else {

                        Toast.makeText(applicationContext,
                            getString(R.string.val_email),
                            Toast.LENGTH_SHORT).show()
                        emailEditText.requestFocus()
                    }
                } else Toast.makeText(applicationContext, getString(R.string.internet_check), Toast.LENGTH_LONG).show()

            }

            alertDialog.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }

            alertDialog.show()

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Sends the password reset request for an already validated, trimmed email. A success toast is
     * followed by cancelling the passed dialog; failures keep it and show the server message or an
     * OK-only error dialog.
     */
    private fun callForgotPassword(email: String, inter: DialogInterface) {

        try {

            val data = ApiProvider.provideApi().forgetPassword(email)

            Network.request(data, { response ->

                hideProgress(this)

                // Success needs both status "success" and errorCode 0, the same rule the login
                // calls use.
                if (response.status.equals("success") && response.errorCode == 0) {

                    toast(this,response.message, false)

                    inter.cancel()

                } else {

                    toast(this, response.message, true)

                }

            }, {

                hideProgress(this)

                try{

                    when (it) {

                        is SocketTimeoutException -> {

                            handleException(R.string.str_timeout)

                        }

                        is UnknownHostException -> {

                            handleException(R.string.str_connection)

                        }

                        is ConnectException -> {

                            handleException(R.string.str_connection)

                        }

                        else -> {

                            handleException(R.string.str_fail)

                        }

                    }

                } catch (e: Exception) {

                    e.printStackTrace()

                }

            }, {

                showProgress(this)

            }, {

                hideProgress(this)

            })

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * A new CallbackManager is created on every tap, and onActivityResult forwards to the newest
     * one. Login starts with public_profile and email permissions. The result arrives later
     * through onActivityResult, so registering the callback afterwards still catches it.
     */
    private fun logInWithFacebook() {

        try {

            callbackManager = CallbackManager.Factory.create()

            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))

            // FacebookLoginCallback receives this activity.
            LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    /**
     * Shows the disclaimer with a single Agree button. The dialog is not cancelled by a tap
     * outside, so only the button closes it.
     */
    private fun showAgreeDialog() {

        val dialogBuilder = MaterialDialog(this)

        dialogBuilder.title(R.string.disclaimer).cancelOnTouchOutside(false)

        dialogBuilder.message(R.string.dis_note)

        dialogBuilder.positiveButton(R.string.str_agree)

        dialogBuilder.positiveButton(click = {

            dialogBuilder.dismiss()

        })

        dialogBuilder.show()

    }

    /**
     * Hides the keyboard when a touch starts outside the focused text field; the event is always
     * passed on afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (ev.action == MotionEvent.ACTION_DOWN) {

            val v = currentFocus

            // isShouldHideKeyboard returns false for a null view, so v is non-null inside this
            // branch.
            if (isShouldHideKeyboard(v, ev)) {

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

            }

        }

        // Passing the event on lets the tapped view still get its click after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev)

    }

    /**
     * True only when a text field has focus and the touch falls outside its window rectangle.
     * Example: a field at left 40, top 200, width 300 and height 60 spans x 40 to 340 and y 200 to
     * 260, so a touch at (100, 300) returns true.
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {

        if (v != null && v is EditText) {

            val leftTop = intArrayOf(0, 0)

            v.getLocationInWindow(leftTop)

            val left = leftTop[0]

            val top = leftTop[1]

            val bottom = top + v.height

            val right = left + v.width

            // Comparisons are strict, so a touch exactly on an edge counts as outside and hides
            // the keyboard.
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)

        }

        return false

    }

    /**
     * Reached only after checkPermissions passed or the permission was just granted.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {

        // The listener is tied to this activity and is dropped when the activity stops.
        fusedLocationClient.lastLocation
            .addOnCompleteListener(this) { task ->

                if (task.isSuccessful && task.result != null) {

                    // Coordinates are stored as decimal strings, the same format observeLocation
                    // writes.
                    val latitude = task.result!!.latitude

                    val longitude = task.result!!.longitude

                    savePreferences(this,"latitude","$latitude")

                    savePreferences(this,"longitude","$longitude")

                    try {

                        val geocoder = Geocoder(this, Locale.getDefault())

                        // Asks for at most one address. An empty list makes addresses[0] throw,
                        // the catch prints it, and the stored location name stays unchanged.
                        val addresses = geocoder.getFromLocation(latitude, longitude, 1)

                        val address = addresses[0].getAddressLine(0)

                        Log.e("Address ", ":$address")

                        savePreferences(this, "location_name", address)

                    } catch (e: Exception) {

                        e.printStackTrace()

                    }

                } else {

                    // A failed task or a null last location, for example when the device has no
                    // cached fix yet, both end here.
                    Log.w("Login", "getLastLocation:exception", task.exception)

                    showSnackbar(R.string.no_location_detected)

                }

            }

    }

    /**
     * Shows a message that stays until dismissed or replaced by another snackbar.
     */
    private fun showSnackbar(
        snackStrId: Int,
        actionStrId: Int = 0,
        listener: View.OnClickListener? = null
    ) {

        val snackbar = Snackbar.make(findViewById(android.R.id.content), getString(snackStrId), Snackbar.LENGTH_INDEFINITE)

        // An action is added only when both a non-zero text id and a listener are given, so the
        // default 0 means a plain message.
        if (actionStrId != 0 && listener != null) {

            snackbar.setAction(getString(actionStrId), listener)

        }

        snackbar.show()

    }

    /**
     * Only coarse location is checked and requested; fine location is never asked for here.
     */
    private fun checkPermissions(): Boolean {

        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

    }

    private fun startLocationPermissionRequest() {

        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_PERMISSIONS_REQUEST_CODE)

    }

    private fun requestPermissions() {

        // This is true after an earlier denial without "don't ask again"; the rationale snackbar
        // then waits for OK before asking again.
        val shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)

        if (shouldProvideRationale) {

            Log.i("Login", "Displaying permission rationale to provide additional context.")

            showSnackbar(R.string.permission_rationale, android.R.string.ok, View.OnClickListener {

                startLocationPermissionRequest()

            })

        } else {

            Log.i("Login", "Requesting permission")

            startLocationPermissionRequest()

        }

    }

    /**
     * Sent with the settings resolution in displayLocationSettingsRequest and matched in
     * onActivityResult.
     */
    val REQUEST_CHECK = 1

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        Log.i("Login", "onRequestPermissionResult")

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {

            when {

                // An empty result means the request was interrupted, so nothing else is done.
                grantResults.isEmpty() -> Log.i("Login", "User interaction was cancelled.")

                grantResults[0] == PackageManager.PERMISSION_GRANTED -> getLastLocation()

                else -> showSnackbar(R.string.permission_denied_explanation, R.string.settings, View.OnClickListener {

                    val intent = Intent()

                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"

                    // The settings screen opens for the fixed package name "com.evnevia".
                    intent.data = Uri.fromParts("package", "com.evnevia", null)

                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    startActivity(intent)

                })

            }

        }

    }

}
