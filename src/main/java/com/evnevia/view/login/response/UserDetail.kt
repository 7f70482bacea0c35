/*
 * Holds the profile fields Gson reads from the login reply's userDetail object, keeping each JSON
 * key's spelling as the property name.
 */
package com.evnevia.view.login.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets the whole object be passed between Android components, such as in an Intent
 * extra; is_notification is kept as text, not as a flag.
 */
data class UserDetail(
    @Expose
    @SerializedName("email")
    val email: String,
    @Expose
    @SerializedName("fname")
    val fname: String,
    @Expose
    @SerializedName("gender")
    val gender: String,
    @Expose
    @SerializedName("id")
    val id: String,
    @Expose
    @SerializedName("image_url")
    val image_url: String,
    @Expose
    @SerializedName("lname")
    val lname: String,
    @Expose
    @SerializedName("thumbnail_url")
    val thumbnail_url: String,
    @Expose
    @SerializedName("is_notification")
    val is_notification: String

    ) : Serializable
