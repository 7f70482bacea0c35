/*
 * Gson model of a server reply that carries an error code, a message, state and status strings,
 * and the nested Image, mapped by matching JSON key names.
 */
package com.evnevia.view.profile.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ImageResponse(
        @SerializedName("errorCode")
        val errorCode: Int,
        @SerializedName("image")
        val image: Image,
        @SerializedName("message")
        val message: String,
        @SerializedName("state")
        val state: String,
        @SerializedName("status")
        val status: String) : Serializable
