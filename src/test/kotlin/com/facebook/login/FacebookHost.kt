/*
 * Completes a Facebook login in tests without a network. logIn reads the LoginClient.Request from
 * the activity the screen started for result. It answers that request with an AccessToken for the
 * requested permissions and delivers it as RESULT_OK. installGraph makes https requests for the
 * Graph /me path return the JSON that logIn stored in a system property. The stream handler
 * factory can be set only once per JVM, so the handler reads that property on every connection and
 * each test's JSON is the one served.
 */
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.Executors

/**
 * Facebook's side, which the host owns: the result FacebookActivity returns to the screen that
 * started the login, and Graph's answer to /me. Other Graph calls fail as without a network.
 */
object FacebookHost {
    private const val ME = "test.facebook.me" // a JVM-wide property: the URL factory outlives one sandbox

    /** Answers the login the screen started (FacebookActivity, for result) with a token, then /me with [me]. */
    fun logIn(activity: Activity, me: String) {
        installGraph()
        // Graph calls on a pool of their own: the shared AsyncTask pool may still hold earlier tests' work
        FacebookSdk.setExecutor(Executors.newCachedThreadPool())
        // The JSON is stored before the result is delivered, since handling the result can start
        // the /me request.
        System.setProperty(ME, me)
        val started = shadowOf(activity).nextStartedActivityForResult
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!
            .getParcelable<LoginClient.Request>("request")!!
        // The token expires 3600000 ms, one hour, after now, so it is not yet expired when the SDK
        // reads it.
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user", request.permissions, null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3600000), Date(), Date())
        val result = Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    private fun installGraph() {
        try {
            // URL.setURLStreamHandlerFactory throws an Error when a factory is already set, and
            // the catch below swallows it. Returning null for protocols other than https keeps the
            // JVM's own handlers for them.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL): URLConnection {
                        val me = System.getProperty(ME)
                        if (u.host != "graph.facebook.com" || !u.path.endsWith("/me") || me == null) throw UnknownHostException(u.host)
                        return object : HttpURLConnection(u) {
                            override fun connect() {}
                            override fun disconnect() {}
                            override fun usingProxy() = false
                            override fun getResponseCode() = 200
                            override fun getInputStream() = ByteArrayInputStream(me.toByteArray())
                        }
                    }
                }
            }
        } catch (already: Error) { // set by an earlier test
        }
    }
}
