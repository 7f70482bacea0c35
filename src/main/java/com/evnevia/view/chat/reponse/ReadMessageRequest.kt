/*
 * Pairs Int messageIds with one String userId, with no Gson annotations.
 */
package com.evnevia.view.chat.reponse

data class ReadMessageRequest(
	val messageIds: List<Int>,
	val userId: String,
)
