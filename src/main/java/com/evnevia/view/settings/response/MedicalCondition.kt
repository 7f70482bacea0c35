/*
 * Holds an id and name pair that Gson parses from JSON; Connection embeds a list of these.
 */
package com.evnevia.view.settings.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

data class MedicalCondition(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
):DataProvider.BaseData, Serializable{
}
