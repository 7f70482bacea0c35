/*
 * Gives Robolectric tests a local backend and the means to drive the app against it. The server
 * starts once and is reset for each test. The waits idle the main looper, so answers that arrive
 * on network threads and are posted back get handled. The session helper writes the preferences a
 * login would.
 */
package com.evnevia

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import backend.BackendServer
import com.evnevia.util.savePreferences
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ApiProvider

/**
 * The backend stand-in for the tests: started once on a free port of 127.0.0.1, with the app's
 * server setting pointed at it.
 */
object TestBackend {
    val server: BackendServer by lazy {
        // Port 0 lets the system pick a free port. The property is set the first time server is
        // read, so a test must touch it before the app reads its server setting.
        BackendServer.start(0).also { System.setProperty("evnevia.server", it.baseUrl()) }
    }

    /** The seeded state again, before a test. */
    fun reset(): BackendServer = server.also { it.reset() }
}

/**
 * Runs the main looper until the condition holds: the app's calls answer on other threads and
 * post their results to it.
 */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Each round runs whatever is posted to the main looper and then checks the condition;
        // with the default 10000 ms and 20 ms sleeps, that is at most about 500 rounds.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("not reached in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** The user taps Allow in the system's prompt for what the activity, or one of its fragments, asked last. */
fun allowLastPermission(activity: Activity) {
    val ask = shadowOf(activity).lastRequestedPermission
    // The grant goes to the application shadow, so later permission checks pass, and then the
    // activity receives the result the prompt would have given.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ask.requestedPermissions)
    activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
}

/**
 * The preferences that a login with the seeded user leaves (LoginActivity saves the same keys),
 * for tests of the screens behind the login.
 */
fun signInAs(userId: String, name: String, email: String, gender: String = "Female") {
    val app = RuntimeEnvironment.getApplication()
    savePreferences(app, "userId", userId)
    savePreferences(app, "name", name)
    savePreferences(app, "email", email)
    savePreferences(app, "gender", gender)
    savePreferences(app, "is_notification", "1")
    savePreferences(app, "showInvite", false)
}

/** Waits until every call that the app made has answered and its answer has been handled on the main thread. */
fun waitForAnswers() {
    // okHttpClient is a private field of the ApiProvider object, read by reflection to count its
    // running calls.
    val client = ApiProvider::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }.get(ApiProvider) as OkHttpClient
    waitUntil { client.dispatcher().runningCallsCount() == 0 }
    // The condition is already true, so this only idles the main looper once more, letting the
    // results posted by the finished calls be handled.
    waitUntil { true }
}

/** Runs block and returns what was thrown uncaught on the main thread meanwhile: on a device each would end the app. */
fun crashesDuring(block: () -> Unit): List<Throwable> {
    val crashes = mutableListOf<Throwable>()
    val thread = Thread.currentThread()
    val before = thread.uncaughtExceptionHandler
    // Only throws that reach this thread's uncaught handler are collected, and the old handler is
    // restored even if block throws.
    thread.setUncaughtExceptionHandler { _, e -> crashes += e }
    try {
        block()
    } finally {
        thread.uncaughtExceptionHandler = before
    }
    return crashes
}
