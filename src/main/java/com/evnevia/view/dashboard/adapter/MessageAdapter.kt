/*
 * Shows a chat conversation in a RecyclerView, laying out each ChatList message as sent or
 * received. getItemViewType compares the message's sender_id with the stored "userId" preference
 * to pick type 0 or 1. onCreateViewHolder inflates the row layout for that type, and
 * onBindViewHolder casts the holder back by the same type and fills in the text and a reformatted
 * time.
 */
package com.evnevia.view.dashboard.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evnevia.R
import com.evnevia.util.utcToLocalTime
import com.evnevia.util.formattedDateFromString
import com.evnevia.util.loadPreferences
import com.evnevia.view.chat.reponse.ChatList

import java.util.ArrayList

class MessageAdapter(private val context: Context, private val itemModels: ArrayList<ChatList>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 (the current user's messages) gets chat_to_row; any other value, including 1,
        // gets the received layout.
        return if (viewType == 0) {
            ChatSentHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_to_row, parent, false)
            )
        } else {
            ChatReceivedHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_from_row, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        try {

            // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
            // position.
            holder.setIsRecyclable(false)
            val itemModel = itemModels!![position]
            when (holder.itemViewType) {
                0 -> {
                    (holder as ChatSentHolder).bindData(itemModel, position)
                }
                1 -> {
                    (holder as ChatReceivedHolder).bindData(itemModel, position)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            // A null list, bad index or failed cast is only printed, so the row keeps its inflated
            // contents.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return itemModels?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return try {
            // A case-insensitive match with the stored user id means the current user sent this
            // message.
            if (itemModels!![position].sender_id.equals(
                    loadPreferences(context, "userId"),
                    ignoreCase = true
                )
            ) {
                return 0
            } else {
                return 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On a null list or a bad index, the row falls back to the sent layout.
            return 0
        }
    }


    inner class ChatSentHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(data: ChatList, position: Int) {


            itemView.findViewById<TextView>(R.id.tv_to_message).text = data.message

            // An empty date leaves the time view as inflated. Otherwise the UTC value is converted
            // to local time and then reformatted from the first pattern to the second.
            if (data.date != "")
                itemView.findViewById<TextView>(R.id.tv_to_time).text = formattedDateFromString(
                    "yyyy-MM-dd hh:mm:ss",
                    "MMM d, hh:mm a",
                    utcToLocalTime(data.date)
                );
        }
    }

    inner class ChatReceivedHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(data: ChatList, position: Int) {


            itemView.findViewById<TextView>(R.id.tv_from_message).text = data.message
            // Same date handling as ChatSentHolder, but writing to the received row's time view.
            if (data.date != "")
                itemView.findViewById<TextView>(R.id.tv_from_time).text = formattedDateFromString(
                    "yyyy-MM-dd hh:mm:ss",
                    "MMM d, hh:mm a",
                    utcToLocalTime(data.date)
                );
        }

    }

}
