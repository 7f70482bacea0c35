package com.evnevia.view.search.response

import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * The searchuser answer: the people matching the query.
 */
data class AllSearchResult(
    @SerializedName("status")
    var status: String,
    @SerializedName("errorCode")
    var errorCode: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("filterDate")
    var filterDate: List<FilterDate>
) : DataProvider.BaseData, Serializable
