/*
 * Holds one user record that Gson parses from JSON, with each property filled from the key named
 * in its SerializedName annotation.
 */
package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * Distance and is_family come in as strings rather than numbers or booleans, and Serializable lets
 * the record travel through java.io serialization.
 */
data class UserDetail(
    @SerializedName("distance")
    var distance: String,
    @SerializedName("fname")
    var fname: String,
    @SerializedName("gender")
    var gender: String,
    @SerializedName("id")
    var id: String,
    @SerializedName("is_family")
    var isFamily: String,
    @SerializedName("lname")
    var lname: String,
    @SerializedName("medical_conditions")
    var medicalConditions: List<MedicalCondition>,
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String
) : DataProvider.BaseData, Serializable
