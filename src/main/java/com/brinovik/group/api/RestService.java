/*
 * Declares the group API that Retrofit turns into HTTP calls. Every method sends the user token as
 * a "token" header, and Retrofit leaves that header out when the token is null. GET methods put
 * their arguments in the query string. @FormUrlEncoded POSTs send them as form fields, and the two
 * @Body POSTs send a JSON object. Each result is a Call whose body is parsed by the Gson converter
 * from RestClient. Because of that converter, a body carrying cod 404 fails with the server's
 * message instead of yielding a response object.
 */
package com.brinovik.group.api;

import com.brinovik.group.groupmodel.AddPostAPIResponse;
import com.brinovik.group.groupmodel.Comment;
import com.brinovik.group.groupmodel.CreateGroupAPIResponse;
import com.brinovik.group.groupmodel.GetAllGroupsResponse;
import com.brinovik.group.groupmodel.GetCommentsAPIResponse;
import com.brinovik.group.groupmodel.GetGroupDetailsAPIResponse;
import com.brinovik.group.groupmodel.GetGroupUserAPIResponse;
import com.brinovik.group.groupmodel.GetPostAPIResponse;
import com.brinovik.group.groupmodel.GetPostDetailsAPIResponse;
import com.brinovik.group.groupmodel.GetPostResponseAPIResponse;
import com.brinovik.group.groupmodel.GetUserNameAPIResponse;
import com.brinovik.group.groupmodel.GetViewedUsersResponse;
import com.brinovik.group.groupmodel.JoinGroupAPIResponse;
import com.brinovik.group.groupmodel.MemberResponse;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.groupmodel.SendCommentAPIResponse;
import com.brinovik.group.groupmodel.SendReadReceiptAPIResponse;
import com.brinovik.group.groupmodel.SendReminderAPIResponse;
import com.brinovik.group.groupmodel.SendResponseAPIResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit Interface Class
 */
public interface RestService {

    /**
     * The leading slash in each path makes Retrofit resolve it from the host root of the base URL,
     * dropping any path segments the base URL carries.
     */
    @GET("/api/getAllGroups.json")
    Call<GetAllGroupsResponse> getAllGroups(@Header("token") String token, @Query("last_sync_time") int lastSyncTime);

    @FormUrlEncoded
    @POST("/api/createGroup.json")
    Call<CreateGroupAPIResponse> createGroup(@Header("token") String token, @Field("group_name") String group_name);

    @GET("/api/getUserName.json")
    Call<GetUserNameAPIResponse> getUserName(@Header("token") String token, @Query("user_id") int userId);

    @POST("/api/sendReadReceipt.json")
    @FormUrlEncoded
    Call<SendReadReceiptAPIResponse> sendReadReceipt(@Header("token") String token, @Field("group_id") int group_Id,
                                                     @Field("post_id") int post_id);

    /**
     * There is no form encoding here: the MemberResponse object is serialised by Gson into the
     * JSON request body.
     */
    @POST("/api/sendResponse.json")
    Call<SendResponseAPIResponse> sendResponse(@Header("token") String token, @Body MemberResponse memberResponse);

    @POST("/api/requestRejoin.json")
    @FormUrlEncoded
    Call<JoinGroupAPIResponse> requestRejoin(@Header("token") String token,
                                             @Field("group_id") int group_id);

    @GET("/api/getGroupUsers.json")
    Call<GetGroupUserAPIResponse> getGroupUsers(@Header("token") String token,
                                                @Query("last_sync_time") int lastSyncTime, @Query("group_id") int group_id);

    /**
     * The boolean auth is form-encoded as its text form, true or false.
     */
    @FormUrlEncoded
    @POST("/api/authorizeRejoin.json")
    Call<SendReadReceiptAPIResponse> authorizeRejoin(@Header("token") String token,
                                                     @Field("group_id") int group_id, @Field("user_id") int user_id, @Field("auth") boolean auth);

    @GET("/api/getPreviousPost.json")
    Call<GetPostAPIResponse> getPrevPost(@Header("token") String token,
                                         @Query("post_id") int postId, @Query("group_id") int groupId);

    @GET("/api/getPostReadUsers.json")
    Call<GetViewedUsersResponse> getViewedUsers(@Header("token") String token,
                                                @Query("post_id") int postId, @Query("group_id") int groupId);

    /**
     * As with sendResponse, the Post is written as a JSON body, and sendComments below does the
     * same for a Comment.
     */
    @POST("/api/addPost.json")
    Call<AddPostAPIResponse> addPost(@Header("token") String token,
                                     @Body Post post);

    @POST("/api/sendComments.json")
    Call<SendCommentAPIResponse> sendComments(@Header("token") String token,
                                              @Body Comment comment);

    @GET("/api/getPostDetails.json")
    Call<GetPostDetailsAPIResponse> getPostDetails(@Header("token") String token,
                                                   @Query("post_id") int postId, @Query("group_id") int groupID);

    @GET("/api/getGroupDetails.json")
    Call<GetGroupDetailsAPIResponse> getGroupDetails(@Header("token") String token,
                                                     @Query("group_id") int groupID);

    @GET("/api/getPost.json")
    Call<GetPostAPIResponse> getPost(@Header("token") String token,
                                     @Query("last_sync_time") int lastSyncTime, @Query("group_id") int group_id);

    /**
     * Several endpoints reuse another call's response class. exitFromGroup and
     * removeMemberFromGroup parse into GetGroupUserAPIResponse, and several others into
     * SendReadReceiptAPIResponse. Changing one of these classes changes parsing for every endpoint
     * that shares it.
     */
    @FormUrlEncoded
    @POST("/api/exitFromGroup.json")
    Call<GetGroupUserAPIResponse> exitFromGroup(@Header("token") String token,
                                                @Field("group_id") int group_id);

    /**
     * For example, lastSyncTime 0, postId 12 and groupId 3 produce GET
     * /api/getPostResponse.json?last_sync_time=0&post_id=12&group_id=3, with the token as a
     * header.
     */
    @GET("/api/getPostResponse.json")
    Call<GetPostResponseAPIResponse> getPostResponse(@Header("token") String token,
                                                     @Query("last_sync_time") int lastSyncTime, @Query("post_id") int post_id, @Query("group_id") int group_id);

    /**
     * Paths are sent exactly as written, including the capitalised ResendOrRemindPost here and the
     * casing of updateUserrole below.
     */
    @FormUrlEncoded
    @POST("/api/ResendOrRemindPost.json")
    Call<SendReminderAPIResponse> sendReminder(@Header("token") String token,
                                               @Field("post_id") int post_id, @Field("group_id") int group_id);

    @FormUrlEncoded
    @POST("/api/forwardPost.json")
    Call<AddPostAPIResponse> forwardPost(@Header("token") String token, @Field("post_id") int postId,
                                         @Field("group_id") int groupId);

    /**
     * Arguments here go group then post, the reverse of forwardPost just above. Both are plain
     * ints, so swapping them still compiles.
     */
    @FormUrlEncoded
    @POST("/api/deletePostFromGroup.json")
    Call<GetPostAPIResponse> removePost(@Header("token") String token, @Field("group_id") int groupId,
                                        @Field("post_id") int postId);

    @FormUrlEncoded
    @POST("/api/updateGroup.json")
    Call<CreateGroupAPIResponse> updateGroup(@Header("token") String token, @Field("group_id") int groupId,
                                             @Field("group_name") String groupName);

    @GET("/api/getPostComments.json")
    Call<GetCommentsAPIResponse> getPostComments(@Header("token") String token, @Query("last_sync_time") int lastSyncTime,
                                                 @Query("post_id") int postId, @Query("group_id") int groupId);

    /**
     * Retrofit leaves a null groupCode out of the form body rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("/api/joinGroup.json")
    Call<JoinGroupAPIResponse> joinGroup(@Header("token") String token,
                                         @Field("group_code") String groupCode);

    @FormUrlEncoded
    @POST("/api/deleteGroup.json")
    Call<SendReadReceiptAPIResponse> deleteGroup(@Header("token") String token,
                                                 @Field("group_id") int groupID);

    /**
     * The member to remove goes under the key member_user_id, not user_id as in authorizeRejoin.
     */
    @FormUrlEncoded
    @POST("/api/removeMemberFromGroup.json")
    Call<GetGroupUserAPIResponse> removeMemberFromGroup(@Header("token") String token,
                                                        @Field("group_id") int group_id, @Field("member_user_id") int member_user_id);

    @FormUrlEncoded
    @POST("/api/updateUserrole.json")
    Call<SendReadReceiptAPIResponse> updateUserrole(@Header("token") String token,
                                                    @Field("group_id") int group_id, @Field("user_role") int user_role,
                                                    @Field("user_id") int member_user_id);

    @FormUrlEncoded
    @POST("/api/closePostforComment.json")
    Call<SendReadReceiptAPIResponse> closePostForComments(@Header("token") String token,
                                                          @Field("group_id") int group_id, @Field("post_id") int post_id);

}
