/*
 * Declares the server endpoints as a Retrofit service interface, with each method naming a path
 * relative to the base URL that ApiProvider configures. Arguments travel as form fields, multipart
 * parts or a Gson-serialized JSON body, and every method returns a Deferred made by the coroutine
 * call adapter, which Network.request awaits. Field names must match the server's exactly, and
 * they vary between camelCase and snake_case. All values are strings, so callers format numbers,
 * flags and coordinates themselves.
 */
package unnamed

import com.evnevia.util.AppConstants
import com.evnevia.view.chat.reponse.ChatResponse
import com.evnevia.view.chat.reponse.MessageListResponse
import com.evnevia.view.chat.reponse.ReadMessageRequest
import com.evnevia.view.dashboard.response.DataProvider
import com.evnevia.view.dashboard.response.OtherUserProfile
import com.evnevia.view.login.response.LoginResponse
import com.evnevia.view.search.response.AllSearchResult
import com.evnevia.view.search.response.UserListResponse
import com.evnevia.view.settings.response.MyFriendsListResponse

import kotlinx.coroutines.experimental.Deferred

import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface ApiInterface {

    /**
     * Sends credentials, device id and coordinates as form fields; loginSocial posts to the same
     * path with an extra social_token.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("is_social") is_social: String,
            @Field("device_id") device_id: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String
    ): Deferred<LoginResponse>


    /**
     * Sends only the email and parses the reply into the shared generic response model.
     */
    @FormUrlEncoded
    @POST("forgetPassword")
    fun forgetPassword(
            @Field("email") email: String
    ): Deferred<AppConstants.Response>

    /**
     * Identifies the user by an "id" field rather than the "userId" used by most other endpoints.
     */
    @FormUrlEncoded
    @POST("general_profileUpdate")
    fun general_profileUpdate(
            @Field("id") id: String,
            @Field("gender") gender: String,
            @Field("dob") dob: String
    ): Deferred<AppConstants.Response>

    /**
     * The server matches the query text; results arrive as one AllSearchResult.
     */
    @FormUrlEncoded
    @POST("searchuser")
    fun searchuser(
            @Field("userId") userId: String,
            @Field("query") query: String
    ): Deferred<AllSearchResult>

    /**
     * Parsed into the same ChatResponse model that insertmessage returns, so both replies must
     * share one shape.
     */
    @FormUrlEncoded
    @POST("getallchartmessagebysender")
    fun getallchartmessagebysender(
            @Field("userId") userId: String,
            @Field("senderId") senderId: String
    ): Deferred<ChatResponse>

    /**
     * The new password comes before the old one, so positional callers must keep that order; the
     * field names then fix the mapping.
     */
    @FormUrlEncoded
    @POST("changepassword")
    fun changePassword(
            @Field("userId") userId: String,
            @Field("new_password") newPassword: String,
            @Field("old_password") oldPassword: String
    ): Deferred<DataProvider.changePasswordResponse>

    /**
     * Returns the message list for one user, keyed only by userId.
     */
    @FormUrlEncoded
    @POST("getallchartmessage")
    fun getallchartmessage(
            @Field("userId") userId: String
    ): Deferred<MessageListResponse>

    /**
     * Posts one message between userId and senderId and returns the ChatResponse model.
     */
    @FormUrlEncoded
    @POST("insertmessage")
    fun insertmessage(
            @Field("userId") userId: String,
            @Field("senderId") senderId: String,
            @Field("message") message: String
    ): Deferred<ChatResponse>

    /**
     * Shares the "login" path with login and adds social_token.
     */
    @FormUrlEncoded
    @POST("login")
    fun loginSocial(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("is_social") is_social: String,
            @Field("device_id") device_id: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("social_token") social_token: String
    ): Deferred<LoginResponse>

    /**
     * Every parameter is non-null, so all thirteen fields are always sent, even ones a social
     * sign-up may not use.
     */
    @FormUrlEncoded
    @POST("userregister")
    fun userregister(
            @Field("fname") fname: String,
            @Field("lname") lname: String,
            @Field("email") email: String,
            @Field("mobile") mobile: String,
            @Field("gender") gender: String,
            @Field("age") age: String,
            @Field("is_social") is_social: String,
            @Field("password") password: String,
            @Field("device_id") device_id: String,
            @Field("social_token") social_token: String,
            @Field("latitude") latitude: String,
            @Field("longitude") longitude: String,
            @Field("image_url") image_url: String
    ): Deferred<LoginResponse>

    @GET
    fun sendSms(@Url url: HttpUrl): Deferred<AppConstants.Response>

    /**
     * Longitude is declared before latitude here, the reverse of login; named fields keep the
     * mapping, but positional callers must follow this order.
     */
    @FormUrlEncoded
    @POST("updatelocationbyuser")
    fun updatelocationbyuser(
            @Field("userId") userId: String,
            @Field("longitude") longitude: String,
            @Field("latitude") latitude: String
    ): Deferred<AppConstants.Response>


    /**
     * Sends userId, from_id and status so the server can update the connection between the two
     * users.
     */
    @FormUrlEncoded
    @POST("updateconnectionstatus")
    fun updateconnectionstatus(
            @Field("userId") userId: String,
            @Field("from_id") from_id: String,
            @Field("status") status: String
    ): Deferred<AppConstants.Response>

    /**
     * Asks the server to link userId with otherUserId.
     */
    @FormUrlEncoded
    @POST("useraddconnection")
    fun useraddconnection(
            @Field("userId") userId: String,
            @Field("otherUserId") otherUserId: String
    ): Deferred<AppConstants.Response>


    /**
     * Shares its path with getuserconnectionnew; the same JSON is parsed into UserListResponse
     * here.
     */
    @FormUrlEncoded
    @POST("getuserconnection")
    fun getuserconnection(
            @Field("userId") userId: String
    ): Deferred<UserListResponse>

    /**
     * Same request as getuserconnection, parsed into MyFriendsListResponse instead.
     */
    @FormUrlEncoded
    @POST("getuserconnection")
    fun getuserconnectionnew(
            @Field("userId") userId: String
    ): Deferred<MyFriendsListResponse>


    /**
     * Returns one post's details; userId is sent alongside postId.
     */
    @FormUrlEncoded
    @POST("getpostbypostid")
    fun getpostbypostid(
            @Field("userId") userId: String,
            @Field("postId") postId: String
    ): Deferred<DataProvider.PostDataDetail>

    /**
     * Multipart request where the text values are RequestBody parts named by the annotation. Each
     * image part carries its own name, and an empty array sends no image.
     */
    @Multipart
    @POST("createpostbyuser")
    fun createpostbyuser(
            @Part("userId") userId: RequestBody,
            @Part("post_text") post_text: RequestBody,
            @Part("post_title") post_title: RequestBody,
            @Part post_image: Array<MultipartBody.Part>
    ): Deferred<AppConstants.Response>

    /**
     * Same multipart scheme as createpostbyuser with only the user id and image parts.
     */
    @Multipart
    @POST("userimageupload")
    fun userimageupload(
            @Part("userId") userId: RequestBody,
            @Part post_image: Array<MultipartBody.Part>
    ): Deferred<AppConstants.Response>

    /**
     * Not form-encoded: the Gson converter serializes the request object into a JSON body.
     */
    @POST("ReadMessages")
    fun ReadMessages(
            @Body request: ReadMessageRequest

    ): Deferred<AppConstants.Response>


    /**
     * Mixes a camelCase userId field with a snake_case post_id field.
     */
    @FormUrlEncoded
    @POST("userlikepost")
    fun userlikepost(
            @Field("userId") userId: String,
            @Field("post_id") postId: String
    ): Deferred<AppConstants.Response>

    /**
     * Uses snake_case user_id and other_user_id, unlike most endpoints.
     */
    @FormUrlEncoded
    @POST("block_user")
    fun block_user(
            @Field("user_id") userId: String,
            @Field("other_user_id") otherUserId: String
    ): Deferred<AppConstants.Response>

    /**
     * Snake_case field names, as in block_user.
     */
    @FormUrlEncoded
    @POST("report_post")
    fun report_post(
            @Field("user_id") userId: String,
            @Field("post_id") postId: String
    ): Deferred<AppConstants.Response>

    /**
     * Posts the comment text together with the user and post ids.
     */
    @FormUrlEncoded
    @POST("usercommentpost")
    fun usercommentpost(
            @Field("userId") userId: String,
            @Field("post_id") postId: String,
            @Field("comment") comment: String
    ): Deferred<AppConstants.Response>

    /**
     * Returns every post visible to the given user.
     */
    @FormUrlEncoded
    @POST("getallpost")
    fun getallpost(
            @Field("userId") userId: String
    ): Deferred<DataProvider.AllPostResponse>

    /**
     * Shares the "getprofile" path with getOtherProfileInformation but parses into
     * ProfileInformationResponse.
     */
    @FormUrlEncoded
    @POST("getprofile")
    fun getProfileInformation(
            @Field("userId") userId: String,
            @Field("otheruserId") otherUserId: String
    ): Deferred<DataProvider.ProfileInformationResponse>

    /**
     * Same request as getProfileInformation, parsed into the OtherUserProfile model.
     */
    @FormUrlEncoded
    @POST("getprofile")
    fun getOtherProfileInformation(
            @Field("userId") userId: String,
            @Field("otheruserId") otherUserId: String
    ): Deferred<OtherUserProfile>

    /**
     * Looks up medical conditions by the given name.
     */
    @FormUrlEncoded
    @POST("getmedicalconditionsbyname")
    fun getMedicalConditionByName(
            @Field("name") name: String
    ): Deferred<DataProvider.MedicalListResponse>

    /**
     * Sends a JSON body, as ReadMessages does.
     */
    @POST("insertmedicalconditions")
    fun insertMedicalCondition(
            @Body insertMedicalRequest: DataProvider.InsertMedicalRequest
    ): Deferred<DataProvider.InsertInterestResponse>


    /**
     * Replaces the user's bio text.
     */
    @FormUrlEncoded
    @POST("updatebiobyuser")
    fun updateBioById(
            @Field("userId") userId: String,
            @Field("bio") bio: String
    ): Deferred<DataProvider.UpdateBioResponse>

    /**
     * Updates one notification's status, identified by notif_id.
     */
    @FormUrlEncoded
    @POST("updatenotificationstatus")
    fun updatenotificationstatus(
            @Field("userId") userId: String,
            @Field("notif_id") notif_id: String
    ): Deferred<AppConstants.Response>

    /**
     * is_notification is sent as a string flag.
     */
    @FormUrlEncoded
    @POST("notificationsetting")
    fun notificationsetting(
            @Field("userId") userId: String,
            @Field("is_notification") is_notification: String
    ): Deferred<AppConstants.Response>

    /**
     * Returns the notifications for one user.
     */
    @FormUrlEncoded
    @POST("getnotificationbyuserid")
    fun getnotificationbyuserid(@Field("userId") userId: String): Deferred<DataProvider.NotificationResponse>

}
