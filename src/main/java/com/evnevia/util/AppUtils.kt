/*
 * Top-level helpers shared across screens: string and boolean preferences kept in one private
 * SharedPreferences file named by the app_name string, date reformatting, toasts, a network check,
 * a progress dialog, keyboard hiding, text-change callbacks and fragment replacement. The
 * preference loaders never throw and return "" or false for a missing key or a failed read, which
 * is how NotificationOpenedHandler tells that no userId is stored.
 */
package com.evnevia.util

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.evnevia.R
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Any exception is printed and swallowed, so callers get no sign that the write failed.
 */
fun savePreferences(context: Context, key: String, value: String) {
    try {
        val prefs = context.getSharedPreferences(context.resources.getString(R.string.app_name), Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.commit()
        editor.apply()
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun savePreferences(context: Context, key: String, value: Boolean) {
    try {
        val prefs = context.getSharedPreferences(context.resources.getString(R.string.app_name), Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.commit()
        editor.apply()
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun loadPreferences(context: Context, key: String): String {
    var value: String
    try {
        val prefs = context.getSharedPreferences(
            context.resources.getString(R.string.app_name),
            Context.MODE_PRIVATE
        )
        // A key stored by the Boolean savePreferences makes getString throw ClassCastException,
        // which the catch below turns into "".
        value = prefs.getString(key, "")!!
    } catch (e: Exception) {
        value = ""
        e.printStackTrace()
    }

    return value
}

fun loadPreferencesBool(context: Context, key: String): Boolean {
    var value: Boolean
    try {
        val prefs = context.getSharedPreferences(
            context.resources.getString(R.string.app_name),
            Context.MODE_PRIVATE
        )
        value = prefs.getBoolean(key, false)
    } catch (e: Exception) {
        value = false
        e.printStackTrace()
    }

    return value
}

/**
 * Parses inputDate with inputFormat and writes it in outputFormat, both in the default locale; an
 * empty string for either format means its default. A parse failure is logged and gives "".
 */
fun formattedDateFromString(
    inputFormat: String = "yyyy-MM-dd hh:mm:ss",
    outputFormat: String, inputDate: String
): String {
    var outputDate = ""
    var inputFormat = inputFormat
    var outputFormat = outputFormat
    if (inputFormat == "") {
        inputFormat = "yyyy-MM-dd hh:mm:ss"
    }
    if (outputFormat == "") {
        outputFormat = "EEEE d 'de' MMMM 'del' yyyy"
    }
    val df_input = SimpleDateFormat(inputFormat, java.util.Locale.getDefault())
    val df_output = SimpleDateFormat(outputFormat, java.util.Locale.getDefault())
    try {
        outputDate = df_output.format(df_input.parse(inputDate))
    } catch (e: Exception) {
        Timber.e(": " + e.message)
    }



    return outputDate
}

fun toast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

/**
 * true shows the message for the long duration.
 */
fun toast(context: Context, message: String, long: Boolean) {
    toast(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
}

fun verifyAvailableNetwork(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // No active network gives false; a connected network says nothing about whether any server
    // answers.
    return networkInfo != null && networkInfo.isConnected
}

/**
 * One progress dialog at a time, shared by every screen.
 */
private var progressDialog: ProgressDialog? = null

fun showProgress(context: Context, message: String = context.getString(R.string.str_loading)) {
    // Dismissing the previous dialog first keeps at most one tracked dialog, so an old one is
    // never left showing without a reference.
    hideProgress(context)
    progressDialog = ProgressDialog(context).apply {
        setMessage(message)
        setCancelable(false)
        show()
    }
}

fun hideProgress(context: Context) {
    // dismiss can throw once the dialog's activity window is gone; the error is logged and the
    // reference is cleared anyway.
    try {
        progressDialog?.dismiss()
    } catch (e: Exception) {
        Timber.e(e)
    }
    progressDialog = null
}

fun hideProgressExt(context: Context) {
    hideProgress(context)
}

fun hideSoftKeyboard(fragment: Fragment) {
    val activity = fragment.activity ?: return
    // Uses the focused view, else the fragment's root view, for the window token; a detached
    // fragment or one with no view returns quietly.
    val view = activity.currentFocus ?: fragment.view ?: return
    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun afterTextChanged(editText: EditText, afterTextChanged: (String) -> Unit) {
    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged(editable.toString())
        }
    })
}

/**
 * The server's "yyyy-MM-dd HH:mm:ss" in UTC, as the same text in the device's time zone.
 */
fun utcToLocalTime(date: String): String {
    return try {
        val utc = SimpleDateFormat(SERVER_DATE, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // The second formatter keeps the device's default time zone, so the UTC instant comes out
        // as local time; unparseable input is returned unchanged.
        SimpleDateFormat(SERVER_DATE, Locale.US).format(utc.parse(date))
    } catch (e: Exception) {
        Timber.e(e)
        date
    }
}

private const val SERVER_DATE = "yyyy-MM-dd HH:mm:ss"

/**
 * commit throws if called after the activity has saved its state.
 */
fun replaceFragmentInActivity(activity: AppCompatActivity, fragment: Fragment, frameId: Int) {
    activity.supportFragmentManager.beginTransaction()
        .replace(frameId, fragment)
        .commit()
}
