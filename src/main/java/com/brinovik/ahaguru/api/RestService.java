/*
 * Declares the HTTP endpoints that Retrofit turns into calls; each method returns a Call that the
 * caller must execute or enqueue. Apart from login, every request sends the session token in a
 * "token" header. Parameters marked @Body are serialized as JSON by the Gson converter, @Field
 * values in @FormUrlEncoded methods go as form parameters, and @Query values are appended to the
 * URL.
 */
package com.brinovik.ahaguru.api;

import com.brinovik.ahaguru.model.AnswerSubmit;
import com.brinovik.ahaguru.model.CommentClass;
import com.brinovik.ahaguru.model.GCMToken;
import com.brinovik.ahaguru.model.GetAWSKeysAPIResponse;
import com.brinovik.ahaguru.model.GetFeaturedListResponse;
import com.brinovik.ahaguru.model.GetKeysAPIResponse;
import com.brinovik.ahaguru.model.GetMoreCommentsResponse;
import com.brinovik.ahaguru.model.HomeData;
import com.brinovik.ahaguru.model.Login;
import com.brinovik.ahaguru.model.PostCommentResponse;
import com.brinovik.ahaguru.model.PostLike;
import com.brinovik.ahaguru.model.PostLikeResponse;
import com.brinovik.ahaguru.model.Profile;
import com.brinovik.ahaguru.model.ReportAnIssue;
import com.brinovik.ahaguru.model.SubmitAnswerResponse;
import com.brinovik.ahaguru.qrslidemodel.GetQRSlideContent;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All the screens need to add a new API need to do here..
 *
 */
public interface RestService {
    // The get and post calls need to call specific functions..
    @POST("/api/login.json")
    @FormUrlEncoded
    Call<Login> loadLogin(
            @Field("name") String name,
            @Field("user_handle") String userHandle,
            @Field("standard") String standard,
            @Field("login_type") int loginType,
            @Field("passcode") String passcode,
            @Field("app_version") int appVersion);

    /**
     * The reply is read as a Login, the same model the login call returns.
     */
    @POST("/api/user_profile.json")
    Call<Login> postProfileData(@Header("token") String token, @Body Profile body);

    /**
     * No parameters besides the token header.
     */
    @GET("/api/home.json")
    Call<HomeData> loadHomeData(@Header("token") String token);

    /**
     * The answer is serialized as the JSON body.
     */
    @POST("/api/user_submit.json")
    Call<SubmitAnswerResponse> submitAnswer(@Header("token") String token, @Body AnswerSubmit body);

    /**
     * If qrcode is null, Retrofit leaves the parameter out of the URL.
     */
    @GET("/api/getQuestionfor.json")
    Call<GetQRSlideContent> getSlideContent(@Header("token") String token,
                                            @Query("qrcode") String qrcode); // submitted as query parameter

    /**
     * The push token is the only form field, sent as gcm_token.
     */
    @FormUrlEncoded
    @POST("/api/update_gcm_token.json")
    Call<GCMToken> postGCMToken(@Header("token") String token, @Field("gcm_token") String pushToken);

    /**
     * Both ids are primitives, so they are always present in the query string.
     */
    @GET("/api/get_comments.json")
    Call<GetMoreCommentsResponse> getMoreComments(@Header("token")String token,
    @Query("aftd_id")int aftdId,
    @Query("max_comment_id")long max_comment_id);

    /**
     * Reuses GetMoreCommentsResponse as its reply type.
     */
    @GET("/api/get_like_count.json")
    Call<GetMoreCommentsResponse> getLikeCount(@Header("token")String token,
                                                @Query("aftd_id")int aftdId);

    /**
     * Same body and reply types as postCommentLike; only the path differs.
     */
    @POST("/api/post_question_like.json")
    Call<PostLikeResponse> postQuestionLike(@Header("token")String token,
                                            @Body PostLike body);

    /**
     * Same body and reply types as postQuestionLike; only the path differs.
     */
    @POST("/api/post_comment_like.json")
    Call<PostLikeResponse> postCommentLike(@Header("token")String token,
    @Body PostLike body);

    /**
     * The comment is serialized as JSON and the reply read as PostCommentResponse.
     */
    @POST("/api/post_comments.json")
    Call<PostCommentResponse> postComment(@Header("token")String token,
    @Body CommentClass body);

    /**
     * Reuses SubmitAnswerResponse as its reply type.
     */
    @POST("/api/report_issue.json")
    Call<SubmitAnswerResponse> submitErrorReport(@Header("token")String token, @Body ReportAnIssue body);

    /**
     * keyType is sent as the key_type query value.
     */
    @GET("/api/getKeys.json")
    Call<GetKeysAPIResponse> getKeys(@Header("token") String token, @Query("key_type") int keyType);

    /**
     * Only the token header is sent.
     */
    @GET("/api/getAwsKeys.json")
    Call<GetAWSKeysAPIResponse> getAWSKeys(@Header("token") String token);

    /**
     * timeStamp is sent as last_updated; being an int, it is always included.
     */
    @GET("/api/getfeaturedcontent.json")
    Call<GetFeaturedListResponse> getFeaturedList(@Header("token") String token, @Query("last_updated") int timeStamp);
}
