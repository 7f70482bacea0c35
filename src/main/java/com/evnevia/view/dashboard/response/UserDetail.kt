/*
 * Gson model for one user's profile inside OtherUserProfile.userDetail, with fields mapped to JSON
 * keys by @SerializedName. bio and distance are nullable and default to an empty string when built
 * in Kotlin. medical_conditions holds DataProvider.MedicalCondition entries.
 */
package com.evnevia.view.dashboard.response

import com.google.gson.annotations.SerializedName

data class UserDetail(
    @SerializedName("age")
    var age: Int,
    @SerializedName("bio")
    var bio: String? = "",
    @SerializedName("distance")
    var distance: String? = "",
    @SerializedName("fname")
    var fname: String,
    @SerializedName("gender")
    var gender: String,
    @SerializedName("id")
    var id: String,
    @SerializedName("lname")
    var lname: String,
    @SerializedName("medical_conditions")
    var medicalConditions: List<DataProvider.MedicalCondition>,
    @SerializedName("status")
    var status: Int,
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String
)
