/*
 * Same id and name mapping as MedicalCondition, but neither Serializable nor a
 * DataProvider.BaseData.
 */
package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName

data class MedicalConditionX(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String
)
