/*
 * Holds the recipient, message text and sender for sending an SMS.
 */
package com.evnevia.view.dashboard.request

class SendSMSRequest(val to: String, val text: String,  val from: String)
