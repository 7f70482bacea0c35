/*
 * Holds one connection entry that Gson fills from JSON, mapping each key through @SerializedName,
 * including a nested list of MedicalCondition.
 */
package com.evnevia.view.settings.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * Java serialization of a Connection also writes each MedicalCondition, so that class must stay
 * Serializable too.
 */
data class Connection(
    @SerializedName("distance")
    val distance: String,
    @SerializedName("fname")
    val fname: String,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("lname")
    val lname: String,
    @SerializedName("medical_conditions")
    val medical_conditions: List<MedicalCondition>,
    @SerializedName("status")
    val status: String,
    @SerializedName("thumbnail_url")
    val thumbnail_url: String
):DataProvider.BaseData, Serializable{
}
