/*
 * Shared constant keys and values: extra and field names, transition names, the two message view
 * types and the broadcast actions that NotificationReceivedHandler sends for message, like,
 * comment and request pushes.
 */
package com.evnevia.util

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

object AppConstants {
    const val SUCCESS = "success"
    const val LONGITUDE = "longitude"
    const val LATITUDE = "latitude"
    const val TYPE_SENT_MESSAGE = 0
    const val TYPE_RECEIVED_MESSAGE = 1
    const val TRANSITION_TOOLBAR = "toolbar_transition"
    const val TRANSITION_CARD = "card_transition_"
    const val EXTRA_COORDINATES = "coordinates"
    const val MODE_LOGIN = "login"
    const val MESSAGE_REC = "message_rec"
    const val POST_ID = "post_id"
    const val DASH_REQUEST = "request"
    const val DASH_COMMENT = "comment"
    const val DASH_LIKE = "like"

    /**
     * Gson binds each field of a server status reply to the JSON key of the same name.
     */
    data class Response(
        @SerializedName("status")
        @Expose
        val status: String,
        @SerializedName("errorCode")
        @Expose
        val errorCode: Int,
        @SerializedName("message")
        @Expose
        val message: String,
        @SerializedName("state")
        @Expose
        val state: String
    )

}
