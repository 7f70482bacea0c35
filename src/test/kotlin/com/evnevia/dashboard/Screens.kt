/*
 * Shared helpers for the dashboard tests. They advance the paused main looper, start the dashboard
 * signed in, and read the fragment container, the feed's rows and the buttons of a MaterialDialog.
 * The row helpers look only at the RecyclerView's attached children, so they see rows as laid out,
 * not the adapter's whole data.
 */
package com.evnevia.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.evnevia.R
import com.evnevia.signInAs
import com.evnevia.util.savePreferences
import com.evnevia.view.dashboard.DashboardActivity
import com.evnevia.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Lets the main looper's clock run on, so animations and delayed posts finish. */
fun settle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Polls through waitUntil. It advances the main looper 50 ms before each check so posted replies
 * and UI updates run between tries.
 */
fun waitFor(condition: () -> Boolean) = waitUntil { settle(50); condition() }

/** Alice signed in, the dashboard started as the login screen starts it, its feed loaded. */
fun aliceDashboard(intent: Intent = Intent(), feed: Boolean = true, firstLogin: Boolean = false): DashboardActivity {
    signInAs("1", "Alice Smith", "alice@example.com")
    // showInvite set to true marks a first login and brings up the invitation. It defaults to
    // false, so other tests get no dialog over the feed.
    savePreferences(RuntimeEnvironment.getApplication(), "showInvite", firstLogin)
    val activity = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
    // With feed false, it returns right after setup without waiting for rows.
    if (feed) waitFor { rows(activity).isNotEmpty() }
    return activity
}

fun current(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

fun rows(activity: Activity): List<View> {
    // With no recycler_view on screen this returns an empty list rather than throwing, so waitFor
    // can poll before the list is inflated.
    val list = activity.findViewById<RecyclerView>(R.id.recycler_view) ?: return emptyList()
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun titles(activity: Activity) = rows(activity).map { it.text(R.id.tv_title) }

/**
 * Throws NoSuchElementException when no laid-out row shows the title.
 */
fun row(activity: Activity, title: String) = rows(activity).first { it.text(R.id.tv_title) == title }

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun latestDialog() = ShadowDialog.getLatestDialog()

/** Presses a button of the MaterialDialog on top. */
fun press(which: WhichButton) {
    // Every button other than POSITIVE and NEGATIVE, NEUTRAL included, maps to the neutral
    // button's id.
    val id = when (which) {
        WhichButton.POSITIVE -> R.id.md_button_positive
        WhichButton.NEGATIVE -> R.id.md_button_negative
        else -> R.id.md_button_neutral
    }
    (latestDialog() as MaterialDialog).findViewById<View>(id).performClick()
    // Runs a second of looper time so the click's handler and the dialog's dismissal finish before
    // the caller goes on.
    settle()
}
