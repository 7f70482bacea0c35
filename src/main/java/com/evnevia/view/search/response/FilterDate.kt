package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * One person in the searchuser answer. status is the connection with the user: 0 none,
 * 1 friends, 2 request pending.
 */
data class FilterDate(
    @SerializedName("id")
    var id: String,
    @SerializedName("fname")
    var fname: String,
    @SerializedName("lname")
    var lname: String,
    @SerializedName("gender")
    var gender: String,
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String,
    @SerializedName("distance")
    var distance: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("medical_conditions")
    var medicalConditions: List<MedicalCondition>
) : DataProvider.BaseData, Serializable
