/*
 * Gson model for a profile lookup response: an error code, message, state and status, plus a list
 * of UserDetail entries.
 */
package com.evnevia.view.dashboard.response

import com.google.gson.annotations.SerializedName

data class OtherUserProfile(
    @SerializedName("errorCode")
    var errorCode: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("status")
    var status: String,
    @SerializedName("userDetail")
    var userDetail: List<UserDetail>
)
