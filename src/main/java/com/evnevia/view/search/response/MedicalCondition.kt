/*
 * Gson maps the JSON id and name keys onto this condition record.
 */
package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * Stays Serializable because serializing SimilarPeople also writes each element of its
 * medicalConditions list.
 */
data class MedicalCondition(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String
) : DataProvider.BaseData, Serializable
