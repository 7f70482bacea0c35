/*
 * Binds the rows of several RecyclerView lists (posts, comments, notifications, conversations,
 * medical interests, search results and people) to their data objects. Each nested holder inflates
 * one layout and, in bind, copies one data type's fields into views and wires click handlers.
 * Every handler reports back through RecyclerAdapter.OnItemClickListener with the view,
 * adapterPosition, the data and an action tag: "" for a tap on the whole row, and names such as
 * "like", "accept" or "chat" for inner controls. Avatars and images load through Glide with
 * center-crop and no animation, and several holders pick the placeholder from the gender field.
 */
package com.sybetia.droidmotion.adapter

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.evnevia.R
import com.evnevia.util.dateToMillis
import com.evnevia.util.utcToLocalTime
import com.evnevia.util.inflate
import com.evnevia.util.loadPreferences
import com.evnevia.view.chat.reponse.Message
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.search.response.Connection
import com.evnevia.view.search.response.FilterDate

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat

import kotlinx.android.extensions.LayoutContainer

/**
 * Implements LayoutContainer so the holder's item view is exposed as containerView.
 */
abstract class BaseViewHolder<in T : DataProvider.BaseData>(view: View)
    : RecyclerView.ViewHolder(view), LayoutContainer {

    /**
     * Kotlin synthetic view accessors used on a LayoutContainer resolve against this view. The
     * holders below look their views up with findViewById on itemView instead.
     */
    override val containerView: View?
        get() = itemView

    /**
     * The adapter calls this for each position it shows, and it may call it again on a recycled
     * holder with new data. The listener defaults to null so a caller can bind without click
     * handling; each override below sets its click handlers only through listener?. or
     * listener?.let. Because the type parameter is declared in, a holder typed on
     * DataProvider.BaseData can also be used where a holder for a narrower data type is expected.
     */
    abstract fun bind(data: T, listener: RecyclerAdapter.OnItemClickListener? = null)

    /**
     * Post card. Besides the whole-row tap, it reports the tags "options", "like" and "profile"
     * from three inner controls, and it shows the post image and a gender-based avatar.
     */
    class PostViewHolder(parent: ViewGroup, val context: Context)
        : BaseViewHolder<DataProvider.PostListDetail>(parent.inflate(R.layout.row_post)) {

        // The click lambdas read adapterPosition when the tap happens, not when bind runs, so the
        // position reported is the holder's position at that moment.
        override fun bind(data: DataProvider.PostListDetail, listener: RecyclerAdapter.OnItemClickListener?) {
            // The row-level tap sends the empty tag, which lets the listener tell it apart from
            // taps on the inner controls below.
            listener?.let {
                itemView.setOnClickListener { view ->
                    it.onItemClick(
                        view,
                        adapterPosition,
                        data,
                        ""
                    )
                }
            }
            // Prepare transition
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The name comes from the position, so position 3 gives "card_transition_3".
                // Distinct rows therefore carry distinct names for a shared-element transition.
                // The property exists only from API 21, which is why the version check wraps it.
                itemView.transitionName = "card_transition_" + adapterPosition
            }
            // Data binding
            itemView.findViewById<TextView>(R.id.tv_title).text = data.post_title
            itemView.findViewById<TextView>(R.id.tv_post_username).text = data.user_name
            itemView.findViewById<TextView>(R.id.tv_post_dec).text = data.post_text
            // The count is wrapped in parentheses, so a like_count of 12 shows "(12)".
            itemView.findViewById<TextView>(R.id.tv_like_count).text =
                "(${data.like_count})"

            // The localized comment label is followed by the count in parentheses, so 4 comments
            // gives "<comment label> (4)".
            itemView.findViewById<TextView>(R.id.tv_comment_count).text =
                "${context.getString(R.string.comment)} (${data.comment_count})"

            // The post's user_id is compared with the value saved in preferences under "userId". A
            // match means the post is the viewer's own, so the options icon is hidden; any other
            // post shows it. Both branches set visibility, so a recycled row keeps nothing from
            // its last post.
            if (data.user_id.equals(loadPreferences(context, "userId"))) {
                itemView.findViewById<ImageView>(R.id.iv_options).visibility=View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_options).visibility=View.VISIBLE
            }
            // Only a value of exactly 1 counts as liked. Any other value shows the plain like
            // label.
            if (data.isLiked == 1) {
                itemView.findViewById<TextView>(R.id.tv_like).setText(context.resources.getString(R.string.str_liked))
            } else {
                itemView.findViewById<TextView>(R.id.tv_like).setText(context.resources.getString(R.string.str_like))
            }
            // This tap reports "options", so the listener can open a menu for this post.
            itemView.findViewById<ImageView>(R.id.iv_options).setOnClickListener {
                    view -> listener?.onItemClick(
                        view,
                        adapterPosition,
                        data,
                        "options"
                    )
            }
            // This tap reports "like" from the whole like area, not just its label.
            itemView.findViewById<RelativeLayout>(R.id.rl_like).setOnClickListener {
                    view -> listener?.onItemClick(
                        view,
                        adapterPosition,
                        data,
                        "like"
                    )
            }
            // This tap reports "profile" for the author strip.
            itemView.findViewById<LinearLayout>(R.id.ll_tap).setOnClickListener {
                    view -> listener?.onItemClick(
                        view,
                        adapterPosition,
                        data,
                        "profile"
                    )
            }
            // The post image view is shown and loaded only when the URL is non-empty. Otherwise it
            // is set to GONE, so the card collapses instead of keeping an empty or recycled image.
            if (data.post_image.length > 0) {
                itemView.findViewById<ImageView>(R.id.iv_post_image).visibility=View.VISIBLE
                Glide.with(context)
                    .load(data.post_image)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .dontTransform()
                    )
                    .into(itemView.findViewById<ImageView>(R.id.iv_post_image))
            } else {
                itemView.findViewById<ImageView>(R.id.iv_post_image).visibility=View.GONE
            }
            // An empty gender goes straight to the boy drawable. For "Male" or "Female" (any
            // case), a non-empty user_image is loaded with the matching placeholder, and an empty
            // one sets the matching drawable directly without Glide.
            if (!data.gender.equals("", ignoreCase = true)) {
                if (data.gender.equals("Male", ignoreCase = true)) {
                    if (!data.user_image.equals("", ignoreCase = true)) {
                        Glide.with(context)
                            .load(data.user_image)
                            .apply(
                                RequestOptions()
                                    .placeholder(R.drawable.boy)
                                    .centerCrop()
                                    .dontAnimate()
                                    .dontTransform()
                            )
                            .into(itemView.findViewById<CircleImageView>(R.id.iv_post_profile))
                    } else {
                        itemView.findViewById<CircleImageView>(R.id.iv_post_profile).setImageResource(R.drawable.boy)
                    }
                } else if (data.gender.equals("Female", ignoreCase = true)) {
                    if (!data.user_image.equals("", ignoreCase = true)) {
                        Glide.with(context)
                            .load(data.user_image)
                            .apply(
                                RequestOptions()
                                    .placeholder(R.drawable.girl)
                                    .centerCrop()
                                    .dontAnimate()
                                    .dontTransform()
                            )
                            .into(itemView.findViewById<CircleImageView>(R.id.iv_post_profile))
                    } else {
                        itemView.findViewById<CircleImageView>(R.id.iv_post_profile).setImageResource(R.drawable.girl)
                    }
                }
            } else {
                itemView.findViewById<CircleImageView>(R.id.iv_post_profile).setImageResource(R.drawable.boy)
            }
        }
    }

    /**
     * Comment row. It shows the commenter's name, the text, a relative time and an avatar, and
     * reports only whole-row taps.
     */
    class CommentViewHolder(parent: ViewGroup, val context: Context)
        : BaseViewHolder<DataProvider.CommentDetail>(parent.inflate(R.layout.row_comments)) {

        override fun bind(data: DataProvider.CommentDetail, listener: RecyclerAdapter.OnItemClickListener?) {
            listener?.let {
                itemView.setOnClickListener { view ->
                    it.onItemClick(
                        view,
                        adapterPosition,
                        data,
                        ""
                    )
                }
            }
            // Prepare transition
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The name follows the same per-position scheme as the post card, for example
                // "card_transition_0" for the first row.
                itemView.transitionName = "card_transition_" + adapterPosition
            }
            // Data binding
            itemView.findViewById<TextView>(R.id.tv_time).text =
                TimeAgo.using(data.commentdate.utcToLocalTime().dateToMillis())
            itemView.findViewById<TextView>(R.id.tv_username).text = data.user_name
            itemView.findViewById<TextView>(R.id.tv_dec).text = data.comment
            // Unlike the post card, the avatar is always requested from user_image with the
            // generic ic_account placeholder; no gender choice is made here.
            Glide.with(context)
                .load(data.user_image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_account)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()
                )
                .into(itemView.findViewById<CircleImageView>(R.id.iv_profile))
        }
    }

    /**
     * Notification row. Request-type notifications get accept and decline buttons, and each
     * reports its own tag besides the whole-row tap.
     */
    class NotificationViewHolder(parent: ViewGroup, val context: Context)
        : BaseViewHolder<DataProvider.NotificationData>(parent.inflate(R.layout.row_notification)) {

        override fun bind(data: DataProvider.NotificationData, listener: RecyclerAdapter.OnItemClickListener?) {
            listener?.let {
                itemView.setOnClickListener { view ->
                    it.onItemClick(
                        view,
                        adapterPosition,
                        data,
                        ""
                    )
                }
            }
            // Accept reports "accept", and decline below reports "reject", so one listener can
            // handle both by tag.
            itemView.findViewById<TextView>(R.id.tv_accept).setOnClickListener { view ->
                listener?.onItemClick(
                    view,
                    adapterPosition,
                    data,
                    "accept"
                ) ?: throw NullPointerException()
            }
            itemView.findViewById<TextView>(R.id.tv_decline).setOnClickListener { view ->
                listener?.onItemClick(
                    view,
                    adapterPosition,
                    data,
                    "reject"
                ) ?: throw NullPointerException()
            }
            // The comparison ignores case, so "request" and "REQUEST" also show the accept/decline
            // panel. Every other type hides it.
            if ((data.type.equals("Request", ignoreCase = true))) {
                itemView.findViewById<RelativeLayout>(R.id.ll_request).visibility=View.VISIBLE
            } else{
                itemView.findViewById<RelativeLayout>(R.id.ll_request).visibility=View.GONE
            }
            itemView.findViewById<TextView>(R.id.tv_noti_desc).text = data.message
            // The time uses the same UTC-to-local, then milliseconds, then TimeAgo chain as the
            // comment row.
            itemView.findViewById<TextView>(R.id.tv_noti_time).text =
                TimeAgo.using(data.date.utcToLocalTime().dateToMillis())

            // The sender image loads from image_url with the generic account placeholder.
            Glide.with(context)
                .load(data.image_url)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_account)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()
                )
                .into(itemView.findViewById<CircleImageView>(R.id.iv_noti_profile))

        }
    }

    /**
     * Conversation list row. It shows the last message, the sender, a relative time, a capped
     * unread badge and a thumbnail, and reports only whole-row taps.
     */
    class AllMessagesViewHolder(parent: ViewGroup, val context: Context)
        : BaseViewHolder<Message>(parent.inflate(R.layout.row_all_messages)) {

        override fun bind(data: Message, listener: RecyclerAdapter.OnItemClickListener?) {
            listener?.let {
                itemView.setOnClickListener { view ->
                    it.onItemClick(
                        view,
                        adapterPosition,
                        data,
                        ""
                    )
                }
            }
            itemView.findViewById<TextView>(R.id.tv_last_message).text = data.message
            itemView.findViewById<TextView>(R.id.tv_msg_user).text = data.sender_name
            // The date goes through the same UTC-to-local and TimeAgo conversion as the other
            // timed rows.
            itemView.findViewById<TextView>(R.id.tv_msg_time).text =
                TimeAgo.using(data.date.utcToLocalTime().dateToMillis())
            // Counts above 99 are capped at the label "99+", so 150 shows "99+" and 99 shows "99".
            // A count of 0 empties the field, so a recycled row keeps no count from its last
            // conversation.
            if (data.unread_count > 99) {
                itemView.findViewById<TextView>(R.id.tv_msg_count).text = "99+"
            } else {
                if (data.unread_count != 0) {
                    itemView.findViewById<TextView>(R.id.tv_msg_count).text = data.unread_count.toString()
                } else {
                    itemView.findViewById<TextView>(R.id.tv_msg_count).text = ""
                }
            }
            // The thumbnail loads with the generic account placeholder, as in the comment and
            // notification rows.
            Glide.with(context)
                .load(data.thumbnail_url)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_account)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform()
                )
                .into(itemView.findViewById<CircleImageView>(R.id.iv_msg_profile))
        }
    }

    /**
     * Medical interest chip. An entry whose id is "-1" acts as an add entry: it reports "addName"
     * instead of the empty tag and is drawn in the dark primary color.
     */
    class MedicalInterestViewHolder(parent: ViewGroup, val context: Context)
        : BaseViewHolder<DataProvider.MedicalDetail>(parent.inflate(R.layout.row_medical_interest)) {

        /**
         * The id check is repeated at tap time inside the lambda, so the tag depends on the bound
         * data captured at bind.
         */
        override fun bind(data: DataProvider.MedicalDetail, listener: RecyclerAdapter.OnItemClickListener?) {
            listener?.let {
                itemView.setOnClickListener { view ->
                    if (data.id.equals("-1", ignoreCase = true)) {
                        listener.onItemClick(
                            view,
                            adapterPosition,
                            data,
                            "addName"
                        )
                    } else {
                        it.onItemClick(
                            view,
                            adapterPosition,
                            data,
                            ""
                        )
                    }
                }
            }

            itemView.findViewById<TextView>(R.id.txt_name).text = data.name
            // Both branches set a color, so a recycled chip switches back to grey when the add
            // entry scrolls away.
            if (data.id == "-1") {
                itemView.findViewById<TextView>(R.id.txt_name)
                    .setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
            } else {
                itemView.findViewById<TextView>(R.id.txt_name).setTextColor(context.resources.getColor(R.color.grey))
            }
        }
    }

    /**
     * Search result row. It maps the friendship status to a label, an icon and an icon-tap action,
     * and shows the distance, the interests, the full name and an avatar.
     */
    class SearchViewHolder(parent: ViewGroup, val context: Context)
        : BaseViewHolder<FilterDate>(parent.inflate(R.layout.row_search)) {

        /**
         * The whole binding sits in a try block, so an exception stops the remaining steps for
         * this row and is only printed.
         */
        override fun bind(data: FilterDate, listener: RecyclerAdapter.OnItemClickListener?) {
            try {
                listener?.let {
                    itemView.setOnClickListener { view ->
                        it.onItemClick(
                            view,
                            adapterPosition,
                            data,
                            ""
                        )
                    }
                }
                // Status 0 shows "Add Friend", 1 shows "Message" and 2 shows "Pending", each with
                // its own icon.
                if (data.status == 0) {
                    itemView.findViewById<TextView>(R.id.tv_search_add_friend).text = "Add Friend"
                    itemView.findViewById<ImageView>(R.id.iv_add_friend).setImageResource(R.drawable.ic_add_friend)
                } else if (data.status == 1) {
                    itemView.findViewById<TextView>(R.id.tv_search_add_friend).text = "Message"
                    itemView.findViewById<ImageView>(R.id.iv_add_friend).setImageResource(R.drawable.ic_send_msg)
                } else if (data.status == 2) {
                    itemView.findViewById<TextView>(R.id.tv_search_add_friend).text ="Pending"
                    itemView.findViewById<ImageView>(R.id.iv_add_friend).setImageResource(R.drawable.ic_pending_one)
                }
                // The icon tap reads data.status when pressed: 0 reports "addFriend", 1 reports
                // "chat", and 2 reports nothing, so a pending request gets no action.
                itemView.findViewById<ImageView>(R.id.iv_add_friend).setOnClickListener {
                        view ->
                    if (data.status == 0) {
                        listener?.onItemClick(view, adapterPosition, data, "addFriend") ?: throw NullPointerException()
                    } else if (data.status == 1) {
                        listener?.onItemClick(view, adapterPosition, data, "chat") ?: throw NullPointerException()
                    } else if (data.status == 2) {
                    }
                }
                if (!data.distance.equals("", ignoreCase = true)) {
                    val df = DecimalFormat("#.##")
                    val s = df.format(data.distance.toDouble())
                    itemView.findViewById<TextView>(R.id.tv_search_distance).text = "$s mi Away"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_search_distance).text = "0 mi Away"
                }

                // Condition names are joined with ", " after the localized prefix, so names A and
                // B give "<interest prefix> A, B". An empty list clears the field.
                if (data.medicalConditions.isNotEmpty()) {
                    val list = ArrayList<String>()
                    for (i in 0 until data.medicalConditions.size) {
                        list.add(data.medicalConditions[i].name)
                    }
                    val individualInterest = list.joinToString(", ")
                    itemView.findViewById<TextView>(R.id.tv_search_interests).text =
                           context.getString(R.string.str_interest_in) + " " + individualInterest
                } else {
                    itemView.findViewById<TextView>(R.id.tv_search_interests).text = ""
                }

                // First and last name are joined with one space. An empty last name leaves a
                // trailing space.
                itemView.findViewById<TextView>(R.id.tv_search_name).text = data.fname + " " + data.lname
                // The avatar follows the same gender rules as the post card, with thumbnailUrl as
                // the image source.
                if (!data.gender.equals("", ignoreCase = true)) {
                    if (data.gender.equals("Male", ignoreCase = true)) {
                        if (!data.thumbnailUrl.equals("", ignoreCase = true)) {
                            Glide.with(context)
                                .load(data.thumbnailUrl)
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.boy)
                                        .centerCrop()
                                        .dontAnimate()
                                        .dontTransform()
                                )
                                .into(itemView.findViewById<CircleImageView>(R.id.iv_search_profile))
                        } else {
                            itemView.findViewById<CircleImageView>(R.id.iv_search_profile).setImageResource(R.drawable.boy)
                        }
                    } else if (data.gender.equals("Female", ignoreCase = true)) {
                        if (!data.thumbnailUrl.equals("", ignoreCase = true)) {
                            Glide.with(context)
                                .load(data.thumbnailUrl)
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.girl)
                                        .centerCrop()
                                        .dontAnimate()
                                        .dontTransform()
                                )
                                .into(itemView.findViewById<CircleImageView>(R.id.iv_search_profile))
                        } else {
                            itemView.findViewById<CircleImageView>(R.id.iv_search_profile).setImageResource(R.drawable.girl)
                        }
                    }
                } else {
                    itemView.findViewById<CircleImageView>(R.id.iv_search_profile).setImageResource(R.drawable.boy)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * People row. It shows only the full name and a gender-based avatar, and reports whole-row
     * taps.
     */
    class UserListViewHolder(parent: ViewGroup, val context: Context)
        : BaseViewHolder<Connection>(parent.inflate(R.layout.row_people)) {

        override fun bind(data: Connection, listener: RecyclerAdapter.OnItemClickListener?) {
            try {
                listener?.let {
                    itemView.setOnClickListener { view ->
                        it.onItemClick(
                            view,
                            adapterPosition,
                            data,
                            ""
                        )
                    }
                }
                // The name is built the same way as in the search row: first name, a space, then
                // last name.
                itemView.findViewById<TextView>(R.id.tv_people_username).text=data.fname+" "+data.lname
                // Same gender rules as the other avatars: empty gives boy, Male or Female gives
                // the matching placeholder or drawable, and the image comes from thumbnailUrl.
                if (!data.gender.equals("", ignoreCase = true)) {
                    if (data.gender.equals("Male", ignoreCase = true)) {
                        if (!data.thumbnailUrl.equals("", ignoreCase = true)) {
                            Glide.with(context)
                                .load(data.thumbnailUrl)
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.boy)
                                        .centerCrop()
                                        .dontAnimate()
                                        .dontTransform()
                                )
                                .into(itemView.findViewById<CircleImageView>(R.id.iv_people_profile))
                        } else {
                            itemView.findViewById<CircleImageView>(R.id.iv_people_profile).setImageResource(R.drawable.boy)
                        }
                    } else if (data.gender.equals("Female", ignoreCase = true)) {
                        if (!data.thumbnailUrl.equals("", ignoreCase = true)) {
                            Glide.with(context)
                                .load(data.thumbnailUrl)
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.girl)
                                        .centerCrop()
                                        .dontAnimate()
                                        .dontTransform()
                                )
                                .into(itemView.findViewById<CircleImageView>(R.id.iv_people_profile))
                        } else {
                            itemView.findViewById<CircleImageView>(R.id.iv_people_profile).setImageResource(R.drawable.girl)
                        }
                    }
                } else {
                    itemView.findViewById<CircleImageView>(R.id.iv_people_profile).setImageResource(R.drawable.boy)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Friend row. It reuses the search row layout and binds a settings-package Connection. Every
     * entry is a friend here, so the action is fixed to messaging.
     */
    class MyFriendsViewHolder(parent: ViewGroup, val context: Context)
        : BaseViewHolder<com.evnevia.view.settings.response.Connection>(parent.inflate(R.layout.row_search)) {

        override fun bind(data: com.evnevia.view.settings.response.Connection, listener: RecyclerAdapter.OnItemClickListener?) {
            try {
                listener?.let {
                    itemView.setOnClickListener { view ->
                        it.onItemClick(
                            view,
                            adapterPosition,
                            data,
                            ""
                        )
                    }
                }
                // The label and icon are always "Message" and the send icon, with no status branch
                // as in the search row.
                itemView.findViewById<TextView>(R.id.tv_search_add_friend).text = "Message"
                itemView.findViewById<ImageView>(R.id.iv_add_friend).setImageResource(R.drawable.ic_send_msg)
                // The icon tap always reports "chat".
                itemView.findViewById<ImageView>(R.id.iv_add_friend).setOnClickListener { view ->
                    listener?.onItemClick(view, adapterPosition, data, "chat") ?: throw NullPointerException()
                }
                // "#" rounds to whole miles, so "3.6" shows "4 mi Away", while the search row
                // keeps two decimals. An empty distance shows "0 mi Away".
                if (!data.distance.equals("", ignoreCase = true)) {
                    val df = DecimalFormat("#")
                    val s = df.format(data.distance.toDouble())
                    itemView.findViewById<TextView>(R.id.tv_search_distance).text = "$s mi Away"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_search_distance).text = "0 mi Away"
                }

                // This reads medical_conditions, not the medicalConditions field the search row
                // uses, and joins the names the same way: comma-separated after the localized
                // prefix, or empty text when there are none.
                if (data.medical_conditions.isNotEmpty()) {
                    val list = ArrayList<String>()
                    for (i in 0 until data.medical_conditions.size) {
                        list.add(data.medical_conditions[i].name)
                    }
                    val individualInterest = list.joinToString(", ")
                    itemView.findViewById<TextView>(R.id.tv_search_interests).text =
                        context.getString(R.string.str_interest_in) + " " + individualInterest
                } else {
                    itemView.findViewById<TextView>(R.id.tv_search_interests).text = ""
                }

                // The name is joined with a space as in the other person rows, and the avatar
                // below reads thumbnail_url.
                itemView.findViewById<TextView>(R.id.tv_search_name).text = data.fname + " " + data.lname
                // As in the other holders, an empty gender falls back to the boy drawable.
                if (!data.gender.equals("", ignoreCase = true)) {
                    if (data.gender.equals("Male", ignoreCase = true)) {
                        if (!data.thumbnail_url.equals("", ignoreCase = true)) {
                            Glide.with(context)
                                .load(data.thumbnail_url)
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.boy)
                                        .centerCrop()
                                        .dontAnimate()
                                        .dontTransform()
                                )
                                .into(itemView.findViewById<CircleImageView>(R.id.iv_search_profile))
                        } else {
                            itemView.findViewById<CircleImageView>(R.id.iv_search_profile).setImageResource(R.drawable.boy)
                        }
                    } else if (data.gender.equals("Female", ignoreCase = true)) {
                        if (!data.thumbnail_url.equals("", ignoreCase = true)) {
                            Glide.with(context)
                                .load(data.thumbnail_url)
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.girl)
                                        .centerCrop()
                                        .dontAnimate()
                                        .dontTransform()
                                )
                                .into(itemView.findViewById<CircleImageView>(R.id.iv_search_profile))
                        } else {
                            itemView.findViewById<CircleImageView>(R.id.iv_search_profile).setImageResource(R.drawable.girl)
                        }
                    }
                } else {
                    itemView.findViewById<CircleImageView>(R.id.iv_search_profile).setImageResource(R.drawable.boy)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
