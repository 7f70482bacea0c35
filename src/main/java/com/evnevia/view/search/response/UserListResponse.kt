/*
 * Holds a connection-list reply that Gson parses, pairing the Connection list with the errorCode,
 * message, state and status fields.
 */
package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * Only errorCode is numeric, while state and status stay raw strings as the server sends them.
 */
data class UserListResponse(
    @SerializedName("connectionList")
    var connectionList: List<Connection>,
    @SerializedName("errorCode")
    var errorCode: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("status")
    var status: String
) : DataProvider.BaseData, Serializable
