/*
 * One person from search results; Gson maps snake_case keys such as thumbnail_url onto camelCase
 * properties, and medicalConditions nests MedicalCondition entries.
 */
package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * Gson fills fields by reflection, so an absent or null JSON key can still leave these non-null
 * properties null.
 */
data class SimilarPeople(
    @SerializedName("distance")
    var distance: String,
    @SerializedName("fname")
    var fname: String,
    @SerializedName("gender")
    var gender: String,
    @SerializedName("id")
    var id: String,
    @SerializedName("is_connected")
    var isConnected: Int,
    @SerializedName("is_family")
    var isFamily: Int,
    @SerializedName("lname")
    var lname: String,
    @SerializedName("medical_conditions")
    var medicalConditions: List<MedicalCondition>,
    @SerializedName("status")
    var status: String,
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String
) : DataProvider.BaseData, Serializable
