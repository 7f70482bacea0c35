/*
 * Receives the Graph API profile reply and pulls out the email and id. It then either starts
 * social login on the activity or shows a toast asking for an email.
 */
package com.evnevia.view.login

import android.widget.Toast
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.evnevia.R
import org.json.JSONObject
import timber.log.Timber

class GraphRequestCallback(private val loginCallback: FacebookLoginCallback) : GraphRequest.GraphJSONObjectCallback{
    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
        // Both values start empty, so a null JSON object or a missing email field leads to the
        // toast branch.
        var email = ""
        var id = ""
        if (jsonObject != null) {
            Timber.e(response!!.getRawResponse().toString())
            Timber.e(jsonObject.toString())
            if (jsonObject.has("email")) email = jsonObject.get("email").toString()
            if (jsonObject.has("id")) id = jsonObject.get("id").toString()
        }
        if (email.length > 0)
            loginCallback.activity.callSocialLogin(id, email)
        else
            Toast.makeText(
                loginCallback.activity.applicationContext,
                loginCallback.activity.getString(R.string.val_restr_email),
                Toast.LENGTH_SHORT
            ).show()
    }

}
