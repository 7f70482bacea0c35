/*
 * Describes one conversation entry parsed by Gson: a message, its sender, thumbnail and an
 * unread_count; it is also a DataProvider.BaseData.
 */
package com.evnevia.view.chat.reponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.evnevia.view.dashboard.response.DataProvider
import java.io.Serializable

/**
 * Unlike ChatList, it has an Int unread_count and no is_read flag.
 */
data class Message(

	@field:Expose
	@SerializedName("date")
	val date: String,

	@field:Expose
	@SerializedName("id")
	val id: String,

	@field:Expose
	@SerializedName("message")
	val message: String,

	@field:Expose
	@SerializedName("sender_id")
	val sender_id: String,

	@field:Expose
	@SerializedName("sender_name")
	val sender_name: String,

	@field:Expose
	@SerializedName("thumbnail_url")
	val thumbnail_url: String,

	@field:Expose
	@SerializedName("unread_count")
	val unread_count: Int,

	) : DataProvider.BaseData, Serializable
