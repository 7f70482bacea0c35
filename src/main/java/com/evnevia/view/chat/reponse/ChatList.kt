/*
 * Holds one chat message parsed by Gson, each property bound to its JSON key by SerializedName.
 */
package com.evnevia.view.chat.reponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Even is_read is a String; a missing key can leave null in these non-null properties.
 */
data class ChatList(
	@field:Expose
	@SerializedName("date")
	val date: String,
	@field:Expose
	@SerializedName("id")
	val id: String,
	@field:Expose
	@SerializedName("is_read")
	val is_read: String,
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

	) : Serializable
