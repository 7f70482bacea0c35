/*
 * Wraps a Gson-parsed reply whose "MessageList" array becomes Message entries, with the same
 * status fields as ChatResponse.
 */
package com.evnevia.view.chat.reponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * Being a DataProvider.BaseData, the whole reply fits where that type is expected.
 */
data class MessageListResponse(

	@field:Expose
	@SerializedName("MessageList")
	val messageList: List<Message>,

	@field:Expose
	@SerializedName("errorCode")
	val errorCode: Int,

	@field:Expose
	@SerializedName("message")
	val message: String,

	@field:Expose
	@SerializedName("state")
	val state: String,

	@field:Expose
	@SerializedName("status")
	val status: String,
) : DataProvider.BaseData, Serializable
