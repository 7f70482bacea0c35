/*
 * Serves one RecyclerView from a list of mixed BaseData items. getItemViewType maps each item's
 * class to a view type, onCreateViewHolder maps that type to a holder, and onBindViewHolder passes
 * the item and the optional OnItemClickListener to the holder's bind. The list is stored as given
 * and read directly.
 */
package com.sybetia.droidmotion.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evnevia.view.chat.reponse.Message
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.search.response.Connection
import com.evnevia.view.search.response.FilterDate

/**
 * One adapter for every list: the holder is chosen by the class of each item. listener goes to
 * the holder's bind; itemClickListener, when given, receives taps on the whole row.
 */
class RecyclerAdapter<T : DataProvider.BaseData>(
        private val context: Context,
        private val items: List<T>,
        private val listener: OnItemClickListener? = null,
        private val itemClickListener: ((View) -> Unit)? = null
) : RecyclerView.Adapter<BaseViewHolder<DataProvider.BaseData>>() {

    /**
     * Every method has an empty default, so an implementer overrides only the ones it needs.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: DataProvider.BaseData, delete: String) {}

        fun onItemClick(view: View, position: Int) {}

        fun onImageClick(view: View, position: Int, image: String) {}
    }

    override fun getItemCount(): Int = items.size

    /**
     * For example, a FilterDate item gives 5 and so a SearchViewHolder. The two Connection classes
     * are distinct types: the search one gives 6 and the settings one gives 7. An item of any
     * other class throws.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is DataProvider.PostListDetail -> TYPE_POST
        is DataProvider.CommentDetail -> TYPE_COMMENT
        is DataProvider.NotificationData -> TYPE_NOTIFICATION
        is Message -> TYPE_MESSAGE
        is DataProvider.MedicalDetail -> TYPE_MEDICAL_INTEREST
        is FilterDate -> TYPE_SEARCH
        is Connection -> TYPE_USER
        is com.evnevia.view.settings.response.Connection -> TYPE_FRIEND
        else -> throw IllegalArgumentException("No row for " + items[position].javaClass)
    }

    /**
     * The cast is unchecked. It holds because each type pairs a holder with the item class that
     * produced it, and the final else catches only TYPE_FRIEND, since no other value is left.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<DataProvider.BaseData> =
            when (viewType) {
                TYPE_POST -> BaseViewHolder.PostViewHolder(parent, context)
                TYPE_COMMENT -> BaseViewHolder.CommentViewHolder(parent, context)
                TYPE_NOTIFICATION -> BaseViewHolder.NotificationViewHolder(parent, context)
                TYPE_MESSAGE -> BaseViewHolder.AllMessagesViewHolder(parent, context)
                TYPE_MEDICAL_INTEREST -> BaseViewHolder.MedicalInterestViewHolder(parent, context)
                TYPE_SEARCH -> BaseViewHolder.SearchViewHolder(parent, context)
                TYPE_USER -> BaseViewHolder.UserListViewHolder(parent, context)
                else -> BaseViewHolder.MyFriendsViewHolder(parent, context)
            } as BaseViewHolder<DataProvider.BaseData>

    override fun onBindViewHolder(holder: BaseViewHolder<DataProvider.BaseData>, position: Int) {
        holder.bind(items[position], listener)
        // The row listener is set on every bind, replacing the one on a recycled view; the
        // callback gets only the row view, not the position.
        itemClickListener?.let { click -> holder.itemView.setOnClickListener { click(it) } }
    }

    /**
     * The values only need to be distinct within this adapter.
     */
    companion object {
        private const val TYPE_POST = 0
        private const val TYPE_COMMENT = 1
        private const val TYPE_NOTIFICATION = 2
        private const val TYPE_MESSAGE = 3
        private const val TYPE_MEDICAL_INTEREST = 4
        private const val TYPE_SEARCH = 5
        private const val TYPE_USER = 6
        private const val TYPE_FRIEND = 7
    }
}
