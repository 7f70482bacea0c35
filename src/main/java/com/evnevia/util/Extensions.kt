/*
 * Wrappers here pass their receiver as the first argument to same-named top-level helpers and add
 * nothing else. The remaining functions stand alone: inflating a layout under a group, turning a
 * timestamp string into epoch milliseconds, snapshotting a view into an ImageView placed where the
 * view sits, and chaining start or end callbacks onto an Animator.
 */
package com.evnevia.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Locale

/*
 * Extension forms of the helpers in AppUtils.kt.
 */

fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) = toast(this, message, duration)

fun Context.verifyAvailableNetwork(): Boolean = verifyAvailableNetwork(this)

fun Context.showProgress() = showProgress(this)

fun Context.hideProgress() = hideProgress(this)

fun Fragment.hideSoftKeyboard() = hideSoftKeyboard(this)

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) = afterTextChanged(this, afterTextChanged)

fun Context.loadPreferences(key: String): String = loadPreferences(this, key)

fun Context.savePreferences(key: String, value: String) = savePreferences(this, key, value)

/**
 * The group is passed as parent so the layout's own layout parameters are kept. With attachToRoot
 * true, LayoutInflater returns this group rather than the new child.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

fun String.utcToLocalTime(): String = utcToLocalTime(this)

/**
 * Milliseconds since the epoch of a "yyyy-MM-dd HH:mm:ss" date in the device's time zone; 0 when
 * it does not parse.
 */
fun String.dateToMillis(): Long = try {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this).time
} catch (e: Exception) {
    0L
}

/**
 * An ImageView showing a picture of this view, at the same place and size.
 */
fun View.copyViewImage(): View {
    // Bitmap.createBitmap throws on a zero size, so an unmeasured view still gets a 1x1 bitmap.
    // The layout params below keep the real size, which may be 0.
    val bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    val copy = ImageView(context)
    copy.setImageBitmap(bitmap)
    copy.layoutParams = ViewGroup.LayoutParams(width, height)
    copy.x = x
    copy.y = y
    return copy
}

/**
 * Adds a listener without replacing any and returns the same animator so calls chain. The action
 * runs on every start.
 */
fun Animator.withStartAction(action: () -> Unit): Animator {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) = action()
    })
    return this
}

/**
 * Android's Animator also calls onAnimationEnd after cancel(), so the action runs whether the
 * animation finishes or is cancelled.
 */
fun Animator.withEndAction(action: () -> Unit): Animator {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = action()
    })
    return this
}
