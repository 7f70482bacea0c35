package com.evnevia.util

import android.content.Context
import com.evnevia.R
import timber.log.Timber
import java.text.SimpleDateFormat

/**
 * Every preference lives in one private file named by the app_name string resource. Renaming that
 * resource switches files and hides stored values.
 */
fun savePreferences(context: Context, key: String, value: String) {
    try {
        val prefs = context.getSharedPreferences(context.resources.getString(R.string.app_name), Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(key, value)
        // commit writes synchronously, so the value is persisted when this returns.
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

/**
 * Returns "" for a missing key or any failure, so an absent key and a stored empty string look the
 * same.
 */
fun loadPreferences(context: Context, key: String): String {
    var value: String
    try {
        val prefs = context.getSharedPreferences(
            context.resources.getString(R.string.app_name),
            Context.MODE_PRIVATE
        )
        value = prefs.getString(key, "")!!
    } catch (e: Exception) {
        value = ""
        e.printStackTrace()
    }

    return value
}

/**
 * Returns false for a missing key or any read failure.
 */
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
 * Passing "" for either format also selects its default. An unparseable inputDate is logged and
 * yields "".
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
        // Prints weekday, day, month name and year, joined by the literal words "de" and "del".
        outputFormat = "EEEE d 'de' MMMM 'del' yyyy"
    }
    // Both formats use the device locale, so month and weekday names follow the device language.
    val df_input = SimpleDateFormat(inputFormat, java.util.Locale.getDefault())
    val df_output = SimpleDateFormat(outputFormat, java.util.Locale.getDefault())
    var input_date: java.util.Date? = null
    var output_date: String? = null
    try {
        input_date = df_input.parse(inputDate)
        output_date = df_output.format(input_date)
        outputDate = output_date
    } catch (e: Exception) {
        Timber.e(": " + e.message)
    }



    return outputDate
}
