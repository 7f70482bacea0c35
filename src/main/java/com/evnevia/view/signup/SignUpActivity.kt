/*
 * Runs the account creation screen: a form sign-up plus Google and Facebook sign-up, with device
 * location gathered on the side and sent with the registration. On creation it reads the push
 * subscription id into deviceId, wires every button to onClick, builds the Google client and the
 * field listeners, and starts a location lookup only when no latitude has been stored. Location
 * flows through permission and settings checks into observeLocation, which writes latitude,
 * longitude and an address line to preferences that callSignUp and callSocialSignUp later read
 * back. The form path runs validateFields, which stops at the first bad field, then callSignUp;
 * the Google path returns through onActivityResult into callSocialSignUp. A successful response on
 * either path saves the user's id, email, name and notification flag and opens the agreement
 * dialog.
 */
package com.evnevia.view.signup

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.location.Address
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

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
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.onesignal.OSPermissionSubscriptionState
import com.onesignal.OneSignal
import com.evnevia.R
import com.evnevia.util.Permission
import com.evnevia.util.PreferenceHelper
import com.evnevia.util.afterTextChanged
import com.evnevia.util.hideProgress
import com.evnevia.util.loadPreferences
import com.evnevia.util.savePreferences
import com.evnevia.util.showProgress
import com.evnevia.util.toast
import com.evnevia.util.verifyAvailableNetwork
import com.evnevia.view.login.LoginActivity
import com.evnevia.view.login.SupportActivity

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Arrays

import timber.log.Timber

import unnamed.ApiProvider
import unnamed.Network

/**
 * Acts as its own click listener for every tappable view and as the failure listener for the
 * Google client, so onClick and onConnectionFailed receive those events.
 */
class SignUpActivity : AppCompatActivity(), View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private val RC_SIGN_IN = 9001 // Request code for the Google sign-in intent

    var prefs: SharedPreferences? = null
    /**
     * Holds the location subscriptions, each added through addDisposable as it subscribes, so
     * clearing this set in onDestroy or after the first geocoded address stops them. It is
     * nullable but assigned early in onCreate, before any subscription can be added.
     */
    var compositeDisposable: CompositeDisposable? = null
    /**
     * Created in onCreate; every location request in observeLocation goes through this instance.
     */
    internal lateinit var rxGps: RxGps

    private lateinit var progressDialog: ProgressDialog

    /**
     * Created anew on each Facebook tap and null before the first one, which the safe call in
     * onActivityResult allows for.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Built once in googleInitiations; used to build the sign-in intent and, after a result, to
     * clear the chosen account.
     */
    private var mGoogleApiClient: GoogleApiClient? = null

    /**
     * Starts as an empty string, and this class only ever replaces it with a non-null push
     * subscription id, so the !! in the register calls meets a string. Example: with no
     * subscription id yet, "" is sent as the device id.
     */
    var deviceId: String? = ""
    /**
     * Request code for the location settings resolution dialog; onActivityResult starts a location
     * lookup for it only on RESULT_OK, so a declined dialog leaves no stored location.
     */
    val REQUEST_CHECK = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        try {
            prefs = PreferenceHelper.defaultPrefs(this)

            compositeDisposable = CompositeDisposable()
            rxGps = RxGps(this)

            //facebook & google buttons
            val fbLogin = findViewById<CircleImageView>(R.id.img_fb)
            val googleLogin = findViewById<CircleImageView>(R.id.img_google)

            val txtSingIn = findViewById<TextView>(R.id.txt_sign_in)
            val terms = findViewById<TextView>(R.id.txt_terms)
            val policy = findViewById<TextView>(R.id.txt_privacy)
            val signUp = findViewById<MaterialButton>(R.id.btn_sign_up)

            //fetching the OneSignal user id
            val status: OSPermissionSubscriptionState = OneSignal.getPermissionSubscriptionState()
            val userID = status.subscriptionStatus.userId
            if ( userID != null) deviceId = userID

            //click listeners
            googleLogin.setOnClickListener(this)
            fbLogin.setOnClickListener(this)
            txtSingIn.setOnClickListener(this)
            policy.setOnClickListener(this)
            terms.setOnClickListener(this)
            signUp.setOnClickListener(this)

            // The Google client must exist before the Google icon is tapped, since onClick hands
            // mGoogleApiClient to the sign-in intent builder.
            googleInitiations()
            setListeners()

            // A location lookup starts only when the stored latitude equals the empty string (case
            // ignored); any saved value means observeLocation already stored a fix, so the
            // permission request and GPS work are skipped.
            val lat = loadPreferences(applicationContext, "latitude")
            if (lat.equals("", true)) {
                // The callback shows the location progress indicator before observeLocation, which
                // hides it again on its first result, error or completion.
                Permission.requestLocationPermissionsIfNecessary(this, object : Permission.HasPermissionsCallback {
                    override fun hasPermissions() {
                        showProgress(this@SignUpActivity, getString(R.string.str_location))
                        observeLocation()
                    }
                })
            }
        } catch (ex: Exception) {
            // Any failure while setting up views or listeners is printed and setup stops there,
            // leaving the later listeners unset.
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Disposes any location subscriptions still running, so they stop writing preferences or
        // calling hideProgress once the activity is gone.
        compositeDisposable!!.clear()
        super.onDestroy()
    }

    /**
     * Starts two independent location streams. The first takes the last known fix once and stores
     * latitude and longitude as strings, hiding the progress indicator on success, error or empty
     * completion. The second listens for low-power updates, geocodes each into an address and
     * saves its first address line as location_name. Both do their work on a new thread and
     * deliver on the main thread, where preferences and the progress indicator are touched.
     */
    private fun observeLocation() {
        try {
            // lastLocation can finish with no value when no fix is cached, which is why the
            // completion handler also hides progress; without it the indicator would stay up.
            rxGps.lastLocation()
                    .doOnSubscribe { this.addDisposable(it) }
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ location ->
                        hideProgress(this)
                        Timber.e("loc" + location.latitude)
                        // Concatenating with "" turns the double into its decimal string, e.g.
                        // 48.8566 becomes "48.8566"; callSignUp and callSocialSignUp read these
                        // keys back for the request.
                        savePreferences(this, "latitude", "" + location.latitude)
                        savePreferences(this, "longitude", "" + location.longitude)
                    }, {
                        hideProgress(this)
                        it.printStackTrace()
                    }, { hideProgress(this) })
            // flatMapMaybe drops updates for which geocoding yields no address, so the subscriber
            // only sees resolved addresses.
            rxGps.locationLowPower()
                    .flatMapMaybe(rxGps::geocoding)
                    .doOnSubscribe { this.addDisposable(it) }
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Address> { address ->
                        Log.e("", "getRxGPSlocation Address: " + address!!.getAddressLine(0))
                        // Clearing the set disposes this stream and the last-location stream if it
                        // is still pending, so only the first resolved address is saved and
                        // low-power updates stop afterwards.
                        compositeDisposable!!.clear()
                        savePreferences(this, "location_name", address.getAddressLine(0))

                    }, SignUpLocationErrorHandler)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Registers each subscription from doOnSubscribe so the shared set can cancel it; it relies on
     * compositeDisposable having been created, which onCreate does before any lookup starts.
     */
    fun addDisposable(disposable: Disposable) {
        compositeDisposable!!.add(disposable)
    }

    /**
     * For REQUEST_LOCATION the decision rests on whether the GPS provider is on: if so, the lookup
     * starts with a progress indicator; if not, the settings check runs, and its dialog answer
     * returns through onActivityResult under REQUEST_CHECK.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Permission.REQUEST_LOCATION) {
            if (isGPSEnabled(applicationContext)) {
                showProgress(this, getString(R.string.str_location))
                observeLocation()
            } else {
                displayLocationSettingsRequest(applicationContext)
            }
        }
    }

    /**
     * Requests the email scope on top of default sign-in, because the Google result handling
     * refuses sign-up without an email. enableAutoManage lets the activity connect and disconnect
     * the client with its own lifecycle and routes unresolvable failures to onConnectionFailed.
     */
    private fun googleInitiations() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
    }

    /**
     * Live checks: typing in a name field clears that field's error, the email and password fields
     * rerun their validators on every change, and the confirmation is compared with the password
     * after each edit. The back arrow just closes the screen.
     */
    private fun setListeners() {
        val fName = findViewById<EditText>(R.id.edt_first_name)
        fName.afterTextChanged {
            val fNameLayout = findViewById<TextInputLayout>(R.id.input_layout_first_name)
            fNameLayout.setErrorEnabled(false)
        }

        val lName = findViewById<EditText>(R.id.edt_last_name)
        lName.afterTextChanged {
            val lNameLayout = findViewById<TextInputLayout>(R.id.input_layout_last_name)
            lNameLayout.setErrorEnabled(false)
        }

        val email = findViewById<EditText>(R.id.edt_email_sign_up)
        email.afterTextChanged {
            validateEmail()
        }

        val pass = findViewById<EditText>(R.id.edt_password_sign_up)
        pass.afterTextChanged {
            validatePass()
        }

        val confirmPass = findViewById<EditText>(R.id.edt_confirm_password)
        confirmPass.afterTextChanged {
            try {
                val cPass = findViewById<EditText>(R.id.edt_confirm_password)
                // This comparison uses untrimmed text while validateFields trims both sides, so
                // "secret " against "secret" shows the mismatch error here but passes at submit.
                val confirmPassword = cPass.text.toString()
                val passwordET = findViewById<EditText>(R.id.edt_password_sign_up)
                val password = passwordET.text.toString()
                if (!confirmPassword.equals(password)) {
                    val confirmPassLayout = findViewById<TextInputLayout>(R.id.input_layout_confirm_password)
                    confirmPassLayout.setError(getString(R.string.val_val_pass_conf))
                    findViewById<EditText>(R.id.edt_confirm_password).requestFocus()
                } else {
                    val confirmPassLayout = findViewById<TextInputLayout>(R.id.input_layout_confirm_password)
                    confirmPassLayout.setErrorEnabled(false)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        val img_back = findViewById<ImageView>(R.id.ivBack)
        img_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Opens the address in whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when no app can handle it.
     */
    private fun openWebPage(urls: String, mContext: Context) {
        val uri = Uri.parse(urls)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        mContext.startActivity(intent)
    }

    /**
     * Dispatches by view id. The social buttons check connectivity first and show a toast when
     * offline; the terms and privacy links open SupportActivity with a URL built from
     * ApiProvider.SERVER and a title; the sign-up button goes to validateFields, which runs its
     * own network check.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_google ->
                if ((verifyAvailableNetwork(this))) {
                    // The sign-in result comes back to onActivityResult under RC_SIGN_IN.
                    val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
                    startActivityForResult(signInIntent, RC_SIGN_IN)
                } else {
                    Toast.makeText(applicationContext, getString(R.string.internet_check), Toast.LENGTH_LONG).show()
                }
            R.id.img_fb -> {
                if ((verifyAvailableNetwork(this))) {
                    logInWithFacebook()
                } else {
                    Toast.makeText(applicationContext, getString(R.string.internet_check), Toast.LENGTH_LONG).show()
                }
            }
            // Opens the login screen on top without finishing this one, so back returns here.
            R.id.txt_sign_in -> startActivity(Intent(this, LoginActivity::class.java))
            R.id.txt_terms -> {
                val intent = Intent(this, SupportActivity::class.java)
                intent.putExtra("URL", ApiProvider.SERVER + "/sick_share/eula_sickshare.html")
                intent.putExtra("TITLE", "Terms of Use")
                startActivity(intent)
            }
            R.id.txt_privacy -> {
                val intent = Intent(this, SupportActivity::class.java)
                intent.putExtra("URL", ApiProvider.SERVER + "/sick_share/privacy_policy_sickshare.html")
                intent.putExtra("TITLE", "Privacy Policy")
                startActivity(intent)
            }
            R.id.btn_sign_up -> {
                validateFields()
            }
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Timber.d("onConnectionFailed:" + connectionResult)
    }

    /**
     * Three outcomes: empty text gets the val_email error, text that fails the platform email
     * pattern after trimming gets val_valid_email, and a match clears the error. Focus moves back
     * to the field on either error. The emptiness test counts untrimmed characters, so "   " skips
     * the empty branch, trims to nothing and gets the invalid-address message instead.
     */
    private fun validateEmail() {
        try {
            val email = findViewById<EditText>(R.id.edt_email_sign_up)
            if (email.text.toString().length != 0) {
                // Trimming with it <= ' ' strips spaces and every control character, tabs and
                // newlines included, from both ends.
                val emails = findViewById<EditText>(R.id.edt_email_sign_up).text.toString().trim { it <= ' ' }
                if (!isValidEmail(emails)) {
                    val emailLayout = findViewById<TextInputLayout>(R.id.input_layout_email)
                    emailLayout.setError(getString(R.string.val_valid_email))
                    findViewById<EditText>(R.id.edt_email_sign_up).requestFocus()
                } else {
                    val emailLayout = findViewById<TextInputLayout>(R.id.input_layout_email)
                    emailLayout.setErrorEnabled(false)
                }
            } else {
                val emailLayout = findViewById<TextInputLayout>(R.id.input_layout_email)
                emailLayout.setError(getString(R.string.val_email))
                findViewById<EditText>(R.id.edt_email_sign_up).requestFocus()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Patterns.EMAIL_ADDRESS has to match the whole string, so a stray leading space fails it,
     * which is why validateEmail trims before calling.
     */
    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Password rules go by raw length: zero characters gets val_pass, one to five gets
     * val_valid_pass, six or more clears the error. Example: "abcde" (5) is rejected and "abcdef"
     * (6) accepted; spaces count toward the length.
     */
    private fun validatePass() {
        try {
            val pass = findViewById<EditText>(R.id.edt_password_sign_up)
            if (pass.text.toString().length == 0) {
                val passLayout = findViewById<TextInputLayout>(R.id.input_layout_password)
                passLayout.setError(getString(R.string.val_pass))
                findViewById<EditText>(R.id.edt_password_sign_up).requestFocus()
            } else {
                val pass = findViewById<EditText>(R.id.edt_password_sign_up)
                if (pass.text.toString().length <= 5) {
                    val passLayout = findViewById<TextInputLayout>(R.id.input_layout_password)
                    passLayout.setError(getString(R.string.val_valid_pass))
                    findViewById<EditText>(R.id.edt_password_sign_up).requestFocus()
                } else {
                    val passLayout = findViewById<TextInputLayout>(R.id.input_layout_password)
                    passLayout.setErrorEnabled(false)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Submit path. After a connectivity check it walks the fields in a fixed order (first name,
     * last name, email, password, confirmation) and stops at the first failure, marking and
     * focusing only that field. Email and password failures reuse validateEmail and validatePass,
     * so the messages match the live checks. Only when every step passes are all errors cleared
     * and callSignUp run. Any exception is discarded, ending the attempt with no message.
     */
    private fun validateFields() {
        try {
            if ((verifyAvailableNetwork(this))) {
                val fName = findViewById<EditText>(R.id.edt_first_name)
                if (fName.text.toString().trim().isEmpty()) {
                    val fNameLayout = findViewById<TextInputLayout>(R.id.input_layout_first_name)
                    fNameLayout.setError(getString(R.string.val_val_first_name))
                    findViewById<EditText>(R.id.edt_first_name).requestFocus()
                } else {
                    val lName = findViewById<EditText>(R.id.edt_last_name)
                    if (lName.text.toString().trim().isEmpty()) {
                        val lNameLayout = findViewById<TextInputLayout>(R.id.input_layout_last_name)
                        lNameLayout.setError(getString(R.string.val_val_last_name))
                        findViewById<EditText>(R.id.edt_last_name).requestFocus()
                    } else {
                        val email = findViewById<EditText>(R.id.edt_email_sign_up)
                        if (email.text.toString().trim().isEmpty()) {
                            validateEmail()
                        } else {
                            val email = findViewById<EditText>(R.id.edt_email_sign_up).text.toString().trim { it <= ' ' }
                            if (!isValidEmail(email)) {
                                validateEmail()
                            } else {
                                val pass = findViewById<EditText>(R.id.edt_password_sign_up)
                                if (pass.text.toString().trim().isEmpty()) {
                                    validatePass()
                                } else {
                                    val pass = findViewById<EditText>(R.id.edt_password_sign_up)
                                    // Six characters is the minimum, matching validatePass; this
                                    // length counts untrimmed text.
                                    if (pass.text.toString().length <= 5) {
                                        validatePass()
                                    } else {
                                        val cPass = findViewById<EditText>(R.id.edt_confirm_password)
                                        if (cPass.text.toString().trim().isEmpty()) {
                                            val confirmPassLayout = findViewById<TextInputLayout>(R.id.input_layout_confirm_password)
                                            confirmPassLayout.setError(getString(R.string.val_conf_pass))
                                            findViewById<EditText>(R.id.edt_confirm_password).requestFocus()
                                        } else {
                                            val cPass = findViewById<EditText>(R.id.edt_confirm_password)
                                            // The confirmation must also have at least six
                                            // characters, and it gets the same val_conf_pass
                                            // message whether it is empty or too short.
                                            if (cPass.text.toString().length <= 5) {
                                                val confirmPassLayout = findViewById<TextInputLayout>(R.id.input_layout_confirm_password)
                                                confirmPassLayout.setError(getString(R.string.val_conf_pass))
                                                findViewById<EditText>(R.id.edt_confirm_password).requestFocus()
                                            } else {
                                                val confirmPass = findViewById<EditText>(R.id.edt_confirm_password).text.toString()
                                                // Both sides are trimmed before comparing, so
                                                // surrounding whitespace causes no mismatch here.
                                                if (!confirmPass.trim().equals(findViewById<EditText>(R.id.edt_password_sign_up).text.toString().trim())) {
                                                    val confirmPassLayout = findViewById<TextInputLayout>(R.id.input_layout_confirm_password)
                                                    confirmPassLayout.setError(getString(R.string.val_val_pass_conf))
                                                    findViewById<EditText>(R.id.edt_confirm_password).requestFocus()
                                                } else {
                                                    // Clears every error layout, including a user-name
                                                    // layout that none of the checks above sets, before
                                                    // the request starts.
                                                    val userNameLayout = findViewById<TextInputLayout>(R.id.input_layout_user_name)
                                                    userNameLayout.setErrorEnabled(false)
                                                    val fNameLayout = findViewById<TextInputLayout>(R.id.input_layout_first_name)
                                                    fNameLayout.setErrorEnabled(false)
                                                    val lNameLayout = findViewById<TextInputLayout>(R.id.input_layout_last_name)
                                                    lNameLayout.setErrorEnabled(false)
                                                    val eLayout = findViewById<TextInputLayout>(R.id.input_layout_email)
                                                    eLayout.setErrorEnabled(false)
                                                    val passLayout = findViewById<TextInputLayout>(R.id.input_layout_password)
                                                    passLayout.setErrorEnabled(false)
                                                    val lNameLayout1 = findViewById<TextInputLayout>(R.id.input_layout_last_name)
                                                    lNameLayout1.setErrorEnabled(false)
                                                    val confirmPassLayout = findViewById<TextInputLayout>(R.id.input_layout_confirm_password)
                                                    confirmPassLayout.setErrorEnabled(false)
                                                    callSignUp()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(applicationContext, getString(R.string.internet_check), Toast.LENGTH_LONG).show()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Sends the form registration with the trimmed form values, the stored latitude and longitude,
     * and deviceId. Network.request gets a success handler, an error handler and two lambdas that
     * show and hide progress. Success needs both status "success" and errorCode 0; anything else
     * shows the server's message as a long toast.
     */
    fun callSignUp() {
        try {
            if (verifyAvailableNetwork(this)) {

                val lat = loadPreferences(applicationContext, "latitude")
                val long = loadPreferences(applicationContext, "longitude")

                //API Call
                val api = ApiProvider.provideApi()

                // The form call passes "0" in this position and an empty social token, where
                // callSocialSignUp passes "1", an empty password and the provider token.
                val deferred = api.userregister(findViewById<EditText>(R.id.edt_first_name).text.toString().trim(),
                        findViewById<EditText>(R.id.edt_last_name).text.toString().trim(),
                        findViewById<EditText>(R.id.edt_email_sign_up).text.toString().trim(),
                        "", "", "", "0",
                        findViewById<EditText>(R.id.edt_password_sign_up).text.toString().trim(), deviceId!!,
                        "", lat, long, "")

                Network.request(deferred,
                        { response ->
                            hideProgress(this)
                            // Example: status "success" with errorCode 3 still counts as a
                            // failure, and only the message is shown.
                            if (response.status == "success" && response.errorCode == 0) {
                                toast(this, response.message, Toast.LENGTH_SHORT)
                                // Saves the user's id, email, full name and notification flag
                                // before the agreement dialog opens; the name joins first and last
                                // with one space, so "Ana" and "" give "Ana ".
                                savePreferences(this, "userId", response.userDetail.id)
                                savePreferences(this, "email", response.userDetail.email)
                                savePreferences(this, "name",
                                        response.userDetail.fname + " " + response.userDetail.lname)
                                savePreferences(this, "is_notification", response.userDetail.is_notification)
                                showAgreeDialog()
                            } else {
                                toast(this, response.message, Toast.LENGTH_LONG)
                            }
                        },
                        {
                            hideProgress(this)
                            try {
                                // Timeouts get the timeout message, unknown hosts and refused
                                // connections the connection message, and anything else the
                                // generic failure; each goes to handleException, whose retry
                                // reruns callSignUp with the current field values.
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
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        },
                        { showProgress(this) },
                        { hideProgress(this) })
            } else {
                toast(this, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Registers a user from a social provider; on the Google path the token is the account id
     * taken in onActivityResult. The display name is split into first and last parts, and response
     * handling matches callSignUp. Errors go to a SocialSignUpErrorHandler built with the same
     * token, name and email.
     */
    fun callSocialSignUp(socialToken: String, name: String, email: String) {
        try {
            if (verifyAvailableNetwork(this)) {

                val lat = loadPreferences(applicationContext, "latitude")
                val long = loadPreferences(applicationContext, "longitude")

                // Splits on single spaces, so "Ana  Lopez" with two spaces gives ["Ana", "",
                // "Lopez"] and the join below makes the last name " Lopez" with a leading space.
                val names = name.split(" ")

                //API Call
                val api = ApiProvider.provideApi()

                // a single-word display name has no last name part; the words after the first make it
                val lastName = names.drop(1).joinToString(" ")
                val deferred = api.userregister(names[0], lastName, email, "", "", "", "1",
                        "", deviceId!!, socialToken, lat, long, "")

                Network.request(deferred,
                        { response ->
                            hideProgress(this)
                            if (response.status == "success" && response.errorCode == 0) {
                                toast(this, response.message, Toast.LENGTH_SHORT)
                                savePreferences(this, "userId", response.userDetail.id)
                                savePreferences(this, "email", response.userDetail.email)
                                savePreferences(this, "name",
                                        response.userDetail.fname + " " + response.userDetail.lname)
                                savePreferences(this, "is_notification", response.userDetail.is_notification)
                                showAgreeDialog()
                            } else {
                                toast(this, response.message, Toast.LENGTH_LONG)
                            }
                        },
                        SocialSignUpErrorHandler(this, socialToken, name, email),
                        { showProgress(this) },
                        { hideProgress(this) })
            } else {
                toast(this, getString(R.string.internet_check), Toast.LENGTH_LONG)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A fresh callback manager is made on each tap, and login starts with the public profile and
     * email permissions. The result comes back through onActivityResult, which forwards every
     * result to this manager and so on to FacebookSignUpCallback.
     */
    private fun logInWithFacebook() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager, FacebookSignUpCallback(this))
    }

    /**
     * The dialog cannot be closed by tapping outside it, so the user has to use the agree button;
     * its click goes to a SignUpAgreeListener that receives the dialog and this activity.
     */
    private fun showAgreeDialog() {
        val builder: MaterialDialog =
                MaterialDialog(this)
        builder.title(R.string.disclaimer)
        builder.message(R.string.dis_note)
                .cancelOnTouchOutside(false)
                .positiveButton(R.string.str_agree)
                .positiveButton(click = SignUpAgreeListener(builder, this))
        builder.show()
    }

    /**
     * Every result is first offered to the Facebook callback manager, then routed by request code:
     * RC_SIGN_IN for Google, 101 for a GPS recheck, and REQUEST_CHECK with RESULT_OK for an
     * accepted settings dialog. Exceptions, including those from the !! reads on the Google
     * account, are discarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
            if (requestCode == RC_SIGN_IN) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

                if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected)
                    // Clearing the default account makes the next Google tap show the account
                    // chooser again instead of reusing this account.
                    mGoogleApiClient!!.clearDefaultAccountAndReconnect()

                // A null account means the sign-in was cancelled or failed, and nothing further
                // happens.
                if (result.signInAccount != null) {
                    var google_id = ""
                    if (result.signInAccount!!.id!!.length > 0) {
                        google_id = result.signInAccount!!.id!!
                    }
                    var email = ""
                    if (result.signInAccount!!.email!!.length > 0) {
                        email = result.signInAccount!!.email!!
                    }
                    // Sign-up needs an email; an account without one gets the val_restr_email
                    // toast and no request is sent.
                    if (email.length > 0) {
                        val name = result.signInAccount!!.displayName!!
                        callSocialSignUp(google_id, name, email)
                    } else {
                        Toast.makeText(applicationContext, getString(R.string.val_restr_email), Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (requestCode == 101) {
                // Under request code 101 the GPS check runs again: the lookup starts if the GPS
                // provider is now on, otherwise the settings request is shown once more.
                if (isGPSEnabled(applicationContext)) {
                    showProgress(this, getString(R.string.str_location))
                    observeLocation()
                } else {
                    displayLocationSettingsRequest(applicationContext)
                }
            } else if (requestCode == REQUEST_CHECK && resultCode == Activity.RESULT_OK) {
                showProgress(this, getString(R.string.str_location))
                observeLocation()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Only the GPS provider is checked, so location turned on in a network-only mode counts as off
     * here.
     */
    fun isGPSEnabled(mContext: Context): Boolean {
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Asks Play services whether the current settings allow high-accuracy updates. If they already
     * do, observeLocation starts directly, without the progress indicator. If the settings can be
     * resolved, the system dialog opens and its answer returns under REQUEST_CHECK. If they cannot
     * be changed, the result is only logged.
     */
    private fun displayLocationSettingsRequest(context: Context) {
        try {
            // A separate client with LocationServices is built for this one check, apart from the
            // sign-in client.
            val googleApiClient = GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API).build()
            googleApiClient.connect()

            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // The interval is 10000 ms (10 s) and the fastest interval 5000 ms; this request is
            // used only to build the settings check.
            locationRequest.interval = 10000
            locationRequest.fastestInterval = (5000).toLong()
            val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
            builder.setAlwaysShow(true)

            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
            result.setResultCallback { result ->
                // the client served this one check only
                googleApiClient.disconnect()
                val status = result.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> {
                        observeLocation()
                        Timber.i("All location settings are satisfied.")
                    }
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Timber.i("Location settings are not satisfied. Show the user a dialog to upgrade location settings ")
                        try {
                            // The answer comes back through onActivityResult with REQUEST_CHECK;
                            // if the intent cannot be sent, the failure is logged and no location
                            // lookup follows.
                            status.startResolutionForResult(this, REQUEST_CHECK)
                        } catch (e: IntentSender.SendIntentException) {
                            Timber.i("PendingIntent unable to execute request.")
                        }

                    }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Timber.i("Location settings are inadequate, and cannot be fixed here. Dialog not created.")
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the given message with a retry button; retry dismisses the dialog and reruns
     * callSignUp, which reads the form fields again. The only callers here pass string resources
     * from callSignUp's error handler.
     */
    private fun handleException(res: Int?) {
        try {
            val builder: MaterialDialog = MaterialDialog(this)
            builder.message(res)
                    .positiveButton(R.string.str_retry)
                    .positiveButton(click = {
                        builder.dismiss()
                        callSignUp()
                    })
            builder.show()
        } catch (e: Exception) {
        }
    }

    /**
     * On each finger-down, hides the keyboard when the focused view is a text field and the touch
     * lands outside it. The event is always passed on, so taps still reach their targets.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // v is non-null here because isShouldHideKeyboard returns true only for a non-null
                // EditText.
                imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares the touch point with the focused field's rectangle; getLocationInWindow gives its
     * top-left in window coordinates, the same frame the event uses at the activity's dispatch
     * level. Edges count as outside. Example: a field at left 40, top 200, 300 wide and 50 high
     * spans x 40 to 340 and y 200 to 250; a touch at (100, 220) keeps the keyboard, one at (100,
     * 260) hides it.
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }
}
