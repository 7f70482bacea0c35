/*
 * Gson parses the friends-list reply into this class: a Connection list plus errorCode, message,
 * state and status.
 */
package com.evnevia.view.settings.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

data class MyFriendsListResponse(
    @SerializedName("connectionList")
    var connectionList: List<Connection>,
    @SerializedName("errorCode")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("status")
    val status: String
):DataProvider.BaseData, Serializable{
}
