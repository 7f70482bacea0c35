/*
 * Declares the Gson-mapped shapes of server JSON replies for posts, notifications, medical
 * conditions and profile data, plus one request body, all nested in a single object. Every
 * ...Response class and PostDataDetail carries the same status envelope (errorCode, message,
 * state, status) beside its payload, and payload lists hold further nested classes such as
 * PostListDetail or CommentDetail. Gson fills each field by matching its @SerializedName key.
 * Every class is Serializable and so is every nested type, so a whole parsed graph can be written
 * with Java serialization.
 */
package com.evnevia.view.dashboard.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only groups the classes, so callers name them as DataProvider.AllPostResponse and so on; the
 * object holds no state or logic.
 */
object DataProvider {
    /**
     * Marker interface with no members, implemented by every class here except
     * InsertMedicalRequest, so a parsed reply or any element of its lists can be handled through
     * one common type.
     */
    interface BaseData

    //all post
     data class AllPostResponse(
        @SerializedName("PostDetails")
        @Expose
        val postDetails: List<PostListDetail>,
        @SerializedName("errorCode")
        @Expose
        val errorCode: Int,
        @SerializedName("message")
        @Expose
        val message: String,
        @SerializedName("state")
        @Expose
        val state: String,
        @SerializedName("status")
        @Expose
        val status: String,
        @SerializedName("count")
        @Expose
        val count: Count,
        @SerializedName("notification")
        @Expose
        val notification: Notification
    ): BaseData,Serializable

    /**
     * is_notification is a String, not a Boolean, so callers compare its text; a JSON true or 1
     * would reach it as the string "true" or "1".
     */
    data class Notification(
        @SerializedName("is_notification")
        @Expose
        val is_notification: String
    ): BaseData,Serializable

    /**
     * Both counters are Int, so a non-numeric value in either makes Gson fail the whole
     * AllPostResponse parse with a JsonSyntaxException.
     */
    data class Count(
        @SerializedName("general")
        @Expose
        val general: Int,
        @SerializedName("chat")
        @Expose
        val chat: Int
    ): BaseData,Serializable

    /**
     * isLiked and like_count are var (in PostDetail, isLiked), so a listed post's like state can be
     * changed in place after parsing. like_count and comment_count are Strings; Gson also accepts
     * a JSON number for them, turning 12 into "12".
     */
    data class PostListDetail(
        @SerializedName("comment_count")
        @Expose
        val comment_count: String,
        @SerializedName("date")
        @Expose
        val date: String,
        @SerializedName("id")
        @Expose
        val id: String,
        @SerializedName("isLiked")
        @Expose
        var isLiked: Int,
        @SerializedName("like_count")
        @Expose
        var like_count: String,
        @SerializedName("post_image")
        @Expose
        val post_image: String,
        @SerializedName("post_text")
        @Expose
        val post_text: String,
        @SerializedName("post_title")
        @Expose
        val post_title: String,
        @SerializedName("user_id")
        @Expose
        val user_id: String,
        @SerializedName("user_image")
        @Expose
        val user_image: String,
        @SerializedName("gender")
        @Expose
        val gender: String,
        @SerializedName("user_name")
        @Expose
        val user_name: String
    ): BaseData,Serializable

    // post details

    data class PostDetail(
        @SerializedName("comment_count")
        @Expose
        val comment_count: String,
        @SerializedName("date")
        @Expose
        val date: String,
        @SerializedName("id")
        @Expose
        val id: String,
        @SerializedName("isLiked")
        @Expose
        var isLiked: Int,
        @SerializedName("like_count")
        @Expose
        val like_count: String,
        @SerializedName("post_image")
        @Expose
        val post_image: String,
        @SerializedName("post_text")
        @Expose
        val post_text: String,
        @SerializedName("post_title")
        @Expose
        val post_title: String,
        @SerializedName("user_id")
        @Expose
        val user_id: String,
        @SerializedName("user_image")
        @Expose
        val user_image: String,
        @SerializedName("user_name")
        @Expose
        val user_name: String,
        @SerializedName("comment_detail")
        @Expose
        val comment_detail: List<CommentDetail>,
        @SerializedName("like_detail")
        @Expose
        val like_detail: List<LikeDetail>
    ): BaseData,Serializable

    /**
     * Uses the same "PostDetails" key as AllPostResponse, but its elements are PostDetail, which
     * carry comment_detail and like_detail lists and no gender. Which class is passed to Gson
     * decides which of the two shapes is read.
     */
    data class PostDataDetail(
        @SerializedName("PostDetails")
        @Expose
        val postDetails: List<PostDetail>,
        @SerializedName("errorCode")
        @Expose
        val errorCode: Int,
        @SerializedName("message")
        @Expose
        val message: String,
        @SerializedName("state")
        @Expose
        val state: String,
        @SerializedName("status")
        @Expose
        val status: String
    ): BaseData,Serializable

    /**
     * The date key is "commentdate", with no underscore, unlike "date" in the post classes; a
     * renamed key would leave the field null rather than fail the parse.
     */
    data class CommentDetail(
        @SerializedName("comment")
        @Expose
        val comment: String,
        @SerializedName("comment_id")
        @Expose
        val comment_id: String,
        @SerializedName("commentdate")
        @Expose
        val commentdate: String,
        @SerializedName("user_id")
        @Expose
        val user_id: String,
        @SerializedName("user_image")
        @Expose
        val user_image: String,
        @SerializedName("user_name")
        @Expose
        val user_name: String
    ): BaseData,Serializable

    /**
     * Like CommentDetail, the date key is "likedate" with no underscore; user_image and user_name
     * describe the user who liked, so a like list renders without a separate user lookup.
     */
    data class LikeDetail(
        @SerializedName("like_id")
        @Expose
        val like_id: String,
        @SerializedName("likedate")
        @Expose
        val likedate: String,
        @SerializedName("user_id")
        @Expose
        val user_id: String,
        @SerializedName("user_image")
        @Expose
        val user_image: String,
        @SerializedName("user_name")
        @Expose
        val user_name: String
    ): BaseData,Serializable

    /**
     * date, status and type all stay raw Strings; nothing here parses a date or maps type to a
     * fixed set, so callers interpret them.
     */
    data class NotificationData(
        @SerializedName("date")
        @Expose
        val date: String,
        @SerializedName("from_id")
        @Expose
        val from_id: String,
        @SerializedName("id")
        @Expose
        val id: String,
        @SerializedName("image_url")
        @Expose
        val image_url: String,
        @SerializedName("message")
        @Expose
        val message: String,
        @SerializedName("name")
        @Expose
        val name: String,
        @SerializedName("status")
        @Expose
        val status: String,
        @SerializedName("type")
        @Expose
        val type: String
    ): BaseData,Serializable

    /**
     * The list sits under "notificationData" in camelCase, unlike the "PostDetails" and
     * "MedicalDetails" list keys elsewhere.
     */
    data class NotificationResponse(
        @SerializedName("errorCode")
        @Expose
        val errorCode: Int,
        @SerializedName("message")
        @Expose
        val message: String,
        @SerializedName("notificationData")
        @Expose
        val notificationData: List<NotificationData>,
        @SerializedName("state")
        @Expose
        val state: String,
        @SerializedName("status")
        @Expose
        val status: String
    ): BaseData,Serializable

    ///////////////////// Medical list response
    data class MedicalDetail(
        @SerializedName("id")
        @Expose
        var id : String,
        @SerializedName("name")
        @Expose
        var name : String
    ): BaseData,Serializable

    /**
     * The list key here is "MedicalDetails" with a capital M, while MedicalConditionByIdResponse
     * reads "medicalDetails". Parsing one reply with the other class would leave the list null
     * instead of raising an error.
     */
    data class MedicalListResponse(
        @SerializedName("MedicalDetails")
        @Expose
        var medicalDetails : List<MedicalDetail>,
        @SerializedName("errorCode")
        @Expose
        var errorCode : Int,
        @SerializedName("message")
        @Expose
        var message : String,
        @SerializedName("state")
        @Expose
        var state : String,
        @SerializedName("status")
        @Expose
        var status : String
    ): BaseData,Serializable

    /**
     * Has the same two keys as MedicalDetail, so the same JSON object parses into either class.
     */
    data class MedicalCondition(
        @SerializedName("id")
        @Expose
        var id : String,
        @SerializedName("name")
        @Expose
        var name : String
    ): BaseData,Serializable

    /**
     * Carries only the status envelope and no payload, so callers act on errorCode, state or
     * status alone.
     */
    data class InsertInterestResponse(
        @SerializedName("errorCode")
        @Expose
        var errorCode : Int,
        @SerializedName("message")
        @Expose
        var message : String,
        @SerializedName("state")
        @Expose
        var state : String,
        @SerializedName("status")
        @Expose
        var status : String
    ): BaseData,Serializable

    /**
     * Same envelope-only shape as InsertInterestResponse and UpdateBioResponse; the three classes
     * differ only in the type Gson is asked to produce.
     */
    data class changePasswordResponse(
        @SerializedName("errorCode")
        @Expose
        var errorCode : Int,
        @SerializedName("message")
        @Expose
        var message : String,
        @SerializedName("state")
        @Expose
        var state : String,
        @SerializedName("status")
        @Expose
        var status : String
    ): BaseData,Serializable

    /**
     * Request body rather than a reply. As a plain class with initialised properties it has a
     * no-arg constructor, and both fields start null. Gson leaves null fields out by default, so
     * an unset userId sends no "userId" key at all.
     */
    class InsertMedicalRequest :Serializable {
        /**
         * Uses the same "medical_conditions" key and MedicalDetail element type as UserDetail, so
         * a list read from a profile can be placed here as is; each entry serializes as {"id":
         * ..., "name": ...}.
         */
        @SerializedName("medical_conditions")
        @Expose
        var medicalConditions: List<MedicalDetail>? = null
        /**
         * The key is camelCase "userId", unlike the "user_id" keys used in the reply classes.
         */
        @SerializedName("userId")
        @Expose
        var userId: String? = null
    }
    /**
     * errorCode comes first here, unlike the other classes. Gson matches by key, so field order
     * has no effect on parsing.
     */
    data class MedicalConditionByIdResponse(
        @SerializedName("errorCode")
        @Expose
        var errorCode : Int,
        @SerializedName("medicalDetails")
        @Expose
        var medicalDetails : List<MedicalDetail>,
        @SerializedName("message")
        @Expose
        var message : String,
        @SerializedName("state")
        @Expose
        var state : String,
        @SerializedName("status")
        @Expose
        var status : String
    ): BaseData,Serializable
    /**
     * Envelope only; any new bio text is not echoed back, so a caller that shows it keeps its own
     * copy.
     */
    data class UpdateBioResponse(
        @SerializedName("errorCode")
        @Expose
        var errorCode : Int,
        @SerializedName("message")
        @Expose
        var message : String,
        @SerializedName("state")
        @Expose
        var state : String,
        @SerializedName("status")
        @Expose
        var status : String
    ): BaseData,Serializable

    /**
     * userDetail is a single nested object rather than a list; a reply without it leaves the field
     * null despite its non-null type.
     */
    data class ProfileInformationResponse(
        @SerializedName("errorCode")
        @Expose
        var errorCode : Int,
        @SerializedName("message")
        @Expose
        var message : String,
        @SerializedName("state")
        @Expose
        var state : String,
        @SerializedName("status")
        @Expose
        var status : String,
        @SerializedName("userDetail")
        @Expose
        var userDetail : UserDetail
    ): BaseData,Serializable

    /**
     * Not every parameter has a default, so Kotlin makes no no-arg constructor. Unless an
     * InstanceCreator is registered, Gson then allocates the object without running the
     * constructor. The defaults for age, bio, distance and status never apply, and a missing key
     * leaves 0 or null; for example, a reply with no "bio" gives bio null, not "".
     */
    data class UserDetail(
        @SerializedName("age")
        @Expose
        var age : Int = 0,
        @SerializedName("bio")
        @Expose
        var bio : String? = "",
        @SerializedName("dob")
        @Expose
        var dob : String,
        @SerializedName("email")
        @Expose
        var email : String,
        @SerializedName("fname")
        @Expose
        var fname : String,
        @SerializedName("gender")
        @Expose
        var gender : String,
        @SerializedName("id")
        @Expose
        var id : String,
        @SerializedName("image_url")
        @Expose
        var imageUrl : String,
        @SerializedName("lname")
        @Expose
        var lname : String,
        @SerializedName("medical_conditions")
        @Expose
        var medicalConditions : List<MedicalDetail>,
        @SerializedName("mobile")
        @Expose
        var mobile : String,
        @SerializedName("thumbnail_url")
        @Expose
        var thumbnailUrl : String,
        @SerializedName("username")
        @Expose
        var username : String,
        @SerializedName("distance")
        @Expose
        var distance : String? = "",
        @SerializedName("status")
        @Expose
        var status : String? = ""
    ): BaseData,Serializable
}
