/*
 * Gson model holding a full image URL and a thumbnail URL, bound to the image_url and
 * thumbnail_url JSON keys.
 */
package com.evnevia.view.profile.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Image(

    @SerializedName("image_url")
    @Expose
    val image_url: String,
    @SerializedName("thumbnail_url")
    @Expose
    val thumbnail_url: String) : Serializable
