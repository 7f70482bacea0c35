/*
 * Wraps a Gson-parsed reply whose "MessageList" array becomes ChatList items, beside errorCode,
 * message, state and status.
 */
package com.evnevia.view.chat.reponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads Expose from fields, hence the field: target.
 */
data class ChatResponse(

	@field:Expose
	@SerializedName("MessageList")
	val messageList: List<ChatList>,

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
) : Serializable
