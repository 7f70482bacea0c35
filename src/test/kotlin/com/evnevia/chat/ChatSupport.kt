/*
 * Lets chat tests look past the UI. stand posts straight to the backend to read its state. The
 * view helpers find rows and their texts after waiting on the main looper. The OneSignal helpers
 * reach the handlers the app installed and build the data a push carries.
 */
package com.evnevia.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evnevia.TestBackend
import com.evnevia.waitUntil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.onesignal.OSNotification
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** What the stand-in answers to a form POST, as the app would ask it (to check its state). */
fun stand(endpoint: String, vararg fields: Pair<String, String>): JsonObject {
    val c = URL(TestBackend.server.baseUrl() + "/sick_share/index.php/API/" + endpoint).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    // Keys are sent as they are and values are URL-encoded, e.g. "a b" becomes "a+b".
    c.outputStream.use { out ->
        out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
    }
    // The whole answer is parsed as one JSON object, and an answer that is not an object throws.
    return c.inputStream.use { JsonParser().parse(it.reader()).asJsonObject }
}

/** The texts shown under a view. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    // Unlike the helper in AppStart, this one keeps empty texts and does not use hints.
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The row of a list at an adapter position, scrolled into view. */
fun row(list: RecyclerView, position: Int): View {
    // The holder may not exist until the looper has run a layout pass after the scroll.
    list.scrollToPosition(position)
    waitUntil { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** A handler that MyApplication installed in OneSignal (OneSignal keeps them in its init builder). */
@Suppress("UNCHECKED_CAST")
fun <T> installedHandler(field: String): T {
    // mInitBuilder is static, so the field is read with a null instance.
    val builder = OneSignal::class.java.getDeclaredField("mInitBuilder").apply { isAccessible = true }.get(null)!!
    return builder.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(builder) as T
}

/** The OSNotification that OneSignal builds from a push with this title and data. */
fun push(title: String, data: JSONObject?) = OSNotification().apply {
    payload = OSNotificationPayload().also { it.title = title; it.additionalData = data }
}

/** A chat message as the backend lists it. */
fun chatMessage(id: String, senderId: String, senderName: String, text: String) = JSONObject()
    .put("id", id).put("sender_id", senderId).put("sender_name", senderName).put("message", text)
    .put("date", "2024-05-01 10:00:00").put("is_read", "0").put("thumbnail_url", "")
