/*
 * Handles the outcome of a Facebook login. On success it sends a Graph "me" request with the
 * login's access token. When the answer arrives, it pulls the id, name and email out of the JSON
 * and calls the activity's callSocialSignUp, or shows a toast if no email came back.
 */
package com.evnevia.view.signup

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.evnevia.R
import timber.log.Timber

 /**
  * After Facebook login succeeds, fetches the profile and signs up with it.
  */
 class FacebookSignUpCallback( private val activity: SignUpActivity) : FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult) {
        // The lambda runs when the Graph answer arrives. If jsonObject is null, all three values
        // stay empty and the email toast is shown.
        val request = GraphRequest.newMeRequest(
                loginResult.accessToken
        ) { jsonObject, response ->
            Timber.e("DTA " + response?.rawResponse?.get(1))
            // Logs the character at index 1 of the raw response text, and the parsed object, at
            // error level.
            Timber.e("object " + jsonObject)

            // Missing fields stay as empty strings.
            var id = ""
            var name = ""
            var email = ""
            jsonObject?.let {
                if (jsonObject.has("id")) {
                    // toString gives the text form of the JSON value, so a numeric id still
                    // becomes a string of digits.
                    id = jsonObject.get("id").toString()
                }
                // The name is set only when both parts are present. Otherwise it stays empty.
                if (jsonObject.has("first_name") && jsonObject.has("last_name")) {
                    // For first_name "Ann" and last_name "Lee", the name becomes "Ann Lee".
                    name = jsonObject.get("first_name").toString() + " " + jsonObject.get("last_name").toString()

                }
                if (jsonObject.has("email")) {
                    email = jsonObject.get("email").toString()
                }
            }
            // Email is the only required field. Without it sign-up stops with a message, while an
            // empty id or name is still sent.
            if (email.isNotEmpty()) {
                // The Graph id goes in the first position, the same position that
                // SocialSignUpErrorHandler repeats on a retry.
                activity.callSocialSignUp(id, name, email)
            } else {
                Toast.makeText(activity.applicationContext, activity.getString(R.string.val_restr_email), Toast.LENGTH_SHORT).show()
            }

        }
        val parameters = Bundle()
        // The fields parameter limits the Graph response to these keys.
        parameters.putString("fields", "id, first_name, last_name, email, birthday,gender")
        request.parameters = parameters
        // Runs asynchronously. Sign-up starts from the callback above, not here.
        request.executeAsync()
    }

    /**
     * Cancel and error are only logged, and the user sees no message.
     */
    override fun onCancel() {
        Log.d("loginActivity", "Facebook onCancel.")

    }

    override fun onError(error: FacebookException) {
        Log.d("loginActivity", "Facebook onError.")
    }
}
