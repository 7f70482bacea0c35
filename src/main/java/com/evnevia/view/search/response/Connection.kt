package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * A connection as getuserconnection lists it for the chat's friend list.
 */
data class Connection(
    @SerializedName("distance")
    var distance: String,
    @SerializedName("fname")
    var fname: String,
    @SerializedName("gender")
    var gender: String,
    @SerializedName("id")
    var id: String,
    @SerializedName("lname")
    var lname: String,
    @SerializedName("medical_conditions")
    var medicalConditions: List<MedicalCondition>,
    @SerializedName("status")
    var status: String,
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String
) : DataProvider.BaseData, Serializable
