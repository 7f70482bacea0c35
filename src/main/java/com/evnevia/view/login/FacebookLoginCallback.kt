/*
 * Handles the Facebook login result. On success it requests the user's Graph profile
 * asynchronously and hands the reply to GraphRequestCallback, which continues sign-in on the
 * activity; cancel and error are only logged.
 */
package com.evnevia.view.login

import android.os.Bundle
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import timber.log.Timber

class FacebookLoginCallback(val activity: LoginActivity) : FacebookCallback<LoginResult>{
    override fun onSuccess(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(loginResult.accessToken, GraphRequestCallback(this))
        val parameters = Bundle()
        // GraphRequestCallback reads only id and email from these fields.
        parameters.putString("fields", "id, first_name, last_name, email, birthday, gender")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onCancel() {
        Timber.d("Facebook onCancel.")
    }

    override fun onError(error: FacebookException) {
        Timber.d("Facebook onError.")
    }
}
