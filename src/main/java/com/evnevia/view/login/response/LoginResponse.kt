/*
 * Holds the login reply that Gson decodes from JSON, binding each property to the key named in its
 * SerializedName annotation.
 */
package com.evnevia.view.login.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @Expose
    @SerializedName("errorCode")
    val errorCode: Int,
    @Expose
    @SerializedName("message")
    val message: String,
    @Expose
    @SerializedName("state")
    val state: String,
    @Expose
    @SerializedName("status")
    val status: String,
    @Expose
    @SerializedName("userDetail")
    val userDetail: UserDetail
)
