/*
 * Models a search reply: Gson fills the status fields and a similarPeople list, and the whole
 * object graph stays Java-serializable through its nested types.
 */
package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

data class SearchResult(
    @SerializedName("errorCode")
    var errorCode: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("similarPeople")
    var similarPeople: List<SimilarPeople>,
    @SerializedName("state")
    var state: String,
    @SerializedName("status")
    var status: String
) : DataProvider.BaseData, Serializable
