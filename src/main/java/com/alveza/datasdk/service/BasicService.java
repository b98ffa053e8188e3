/*
 * Declares the Retrofit endpoints: Retrofit builds an implementation at runtime, and each method
 * becomes one HTTP request whose method, relative path and parameters come from its annotations.
 * Two URL styles sit side by side: versioned paths such as 1.0/order/add, and api.php paths whose
 * fixed mod and ac query pairs choose the handler. Most methods return an RxJava Observable of a
 * BaseModel wrapper, which needs an RxJava2 call adapter on the Retrofit instance. A few return a
 * Call that the caller runs itself. Beyond its constant strings the interface keeps no state, and
 * it imposes no call order.
 */
package com.alveza.datasdk.service;

import com.alveza.common.utils.Account;
import com.alveza.datasdk.model.AchieveResponse;
import com.alveza.datasdk.model.AchieveTopResponse;
import com.alveza.datasdk.model.BaseModel;
import com.alveza.datasdk.model.Calendar;
import com.alveza.datasdk.model.CategoryResponse;
import com.alveza.datasdk.model.CategoryVideosResponse;
import com.alveza.datasdk.model.GoodVideoModel;
import com.alveza.datasdk.model.HallsModel;
import com.alveza.datasdk.model.OrderInfoDataModel;
import com.alveza.datasdk.model.PermissionModel;
import com.alveza.datasdk.model.PictureUpload;
import com.alveza.datasdk.model.PlayUrl;
import com.alveza.datasdk.model.ReadyResponse;
import com.alveza.datasdk.model.ReleaseInfo;
import com.alveza.datasdk.model.ReservedInfoData;
import com.alveza.datasdk.model.ScheduleResponse;
import com.alveza.datasdk.model.TabModel;
import com.alveza.datasdk.model.TopicResponse;
import com.alveza.datasdk.model.User;
import com.alveza.datasdk.model.UserModel;
import com.alveza.datasdk.model.VideoModel;
import com.alveza.datasdk.model.VscodeModel;
import com.alveza.datasdk.model.WXShareModel;
import com.alveza.datasdk.model.WxUserInfo;
import com.alveza.datasdk.utils.HashMapReplaceNull;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BasicService {

    String mVersion = "api.php?";
    String mFeed = "1.0/feed";

    String mWxToken = "access_token?";
    String mWxUser = "userinfo?";


    /**
     * POST with no parameters, so Retrofit sends an empty body; with no leading slash the path
     * resolves beneath the base URL's own path.
     */
    @POST("1.0/dashboard/halls")
    Observable<BaseModel<HallsModel>> getHalls();



    @FormUrlEncoded
    @POST("1.0/user/vcode")
    Observable<BaseModel<VscodeModel>> getVcode(@Field("username") String username, @Field("password") String password);


    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL, unlike the slash-less paths beside it; a base URL with a path
     * treats the two styles differently.
     */
    @FormUrlEncoded
    @POST("/1.0/user/login")
    Observable<BaseModel<User>> postLogin(@Field("username") String username, @Field("password") String password, @Field("sessionid") String sessionid, @Field("vcode") String vcode);

    @FormUrlEncoded
    @POST("1.0/dashboard/calendar")
    Observable<BaseModel<Calendar>> getCalendar(@Field("month") String month, @Field("hall_id") String hall_id);

    @FormUrlEncoded
    @POST("1.0/order/preview")
    Observable<BaseModel<OrderInfoDataModel>> getOrderPreview(@Field("order_id") String order_id);


    @FormUrlEncoded
    @POST("1.0/ordertemp/preview")
    Observable<BaseModel<OrderInfoDataModel>> getOrderTempPreview(@Field("order_id") String order_id);

    @FormUrlEncoded
    @POST(" /1.0/order/cancel")
    Observable<BaseModel<String>> cancel(@Field("order_id") String order_id);


    @FormUrlEncoded
    @POST(" /1.0/ordertemp/cancel")
    Observable<BaseModel<String>> cancelTemp(@Field("order_id") String order_id);

    /**
     * The Java parameter rankCase is sent under the form key "case".
     */
    @FormUrlEncoded
    @POST("1.0/dashboard/achieve_top")
    Observable<BaseModel<AchieveTopResponse>> getAchieveTop(@Field("day") String day, @Field("case") String rankCase);


    /**
     * getReady and getCheckBook post to the same endpoint: this one sends exactly hall_id and
     * act_id, while getCheckBook sends whatever keys the caller puts in its map.
     */
    @FormUrlEncoded
    @POST("1.0/order/ready")
    Observable<BaseModel<ReadyResponse>> getReady(@Field("hall_id") String hall_id, @Field("act_id") String act_id);



    @FormUrlEncoded
    @POST("1.0/order/ready")
    Observable<BaseModel<ReadyResponse>> getCheckBook(@FieldMap HashMapReplaceNull<String, Object> fieldMap);



    @FormUrlEncoded
    @POST("/1.0/ordertemp/list")
    Observable<BaseModel<ReservedInfoData>> getReservedInfo(@Field("start_day") String start_day, @Field("hall_id") String hall_id);


    @FormUrlEncoded
    @POST("1.1/order/add")
    Observable<BaseModel<String>> addBook(@FieldMap HashMapReplaceNull<String, Object> fieldMap);

    @FormUrlEncoded
    @POST("1.0/ordertemp/add")
    Observable<BaseModel<String>> addTempBook(@FieldMap HashMapReplaceNull<String, Object> fieldMap);

    /**
     * The caller builds the MultipartBody.Part, including its part name, file name and media type;
     * Retrofit only places it in the multipart body.
     */
    @Multipart
    @POST("/1.0/order/upload")
    Observable<BaseModel<PictureUpload>> postOrderPictureUpload(@Part MultipartBody.Part pic);

    @Multipart
    @POST("1.0/system/avatar")
    Observable<BaseModel<PictureUpload>> postPictureUpload(@Part MultipartBody.Part pic);

    @FormUrlEncoded
    @POST("/1.0/mine/schedule")
    Observable<BaseModel<ScheduleResponse>> getScheduleMine(@Field("stime") String stime, @Field("r_staff_id") String r_staff_id, @Field("search_val") String search_val);

    /**
     * All five arguments are positional Strings, so callers must pass days, r_staff_id, month,
     * search_val and stime in that order; swapping two still compiles.
     */
    @FormUrlEncoded
    @POST("1.0/mine/achieve")
    Observable<BaseModel<AchieveResponse>> getAchieveMine(@Field("days") String days, @Field("r_staff_id") String r_staff_id, @Field("month") String month,
                                                   @Field("search_val") String search_val, @Field("stime") String stime);


    @POST("1.0/topic/hot")
    Observable<BaseModel<TopicResponse>> getHotTopics();

    @POST("1.0/app/start")
    Observable<BaseModel<Object>> report();


    @GET("api.php?mod=main&ac=update")
    Observable<BaseModel<ReleaseInfo>> getReleaseInfo(@Query("type") String type);



    @FormUrlEncoded
    @POST("/1.0/system/feedback")
    Observable<BaseModel<String>> sendfeedback(@Field("content") String content, @Field("phone") String phone);


    @GET("api.php?mod=emptylog&ac=share_onclick")
    Observable<BaseModel<Object>> shareClick(@QueryMap Map<String,Object> map);


    @GET("api.php?mod=emptylog&ac=push_arrival")
    Observable<BaseModel<Object>> pushReceived(@QueryMap Map<String,Object> map);


    @GET("api.php?mod=top")
    Observable<BaseModel<ArrayList<Object>>> sendsemId(@QueryMap Map<String, Object> map);


    @GET("api.php?mod=home&ac=tab&cache=1")
    Observable<BaseModel<ArrayList<TabModel>>> getHomeTabs();



    @GET("api.php?mod=home&ac=index&cache=1")
    Observable<BaseModel<ArrayList<VideoModel>>> getHomeIndex(@QueryMap Map<String, Object> map);



    @POST("1.0/feed/index")
    Observable<BaseModel<CategoryResponse>> getCategory();

    @POST("1.0/feed/category")
    Observable<BaseModel<CategoryVideosResponse>> getCategoryVideos(@QueryMap HashMapReplaceNull<String,Object> fieldMap);

    @GET("1.0/video/mp4")
    Observable<BaseModel<ArrayList<PlayUrl>>> getPlayUrlList(@Query("vid") String vid);


    @GET("1.0/user/wxlogin")
    Observable<BaseModel<User>> getWxUserInfo(@Query("code") String code);

    @GET("api.php?mod=emptylog&ac=videoplay_recommend")
    Observable<BaseModel<String>> addRecommedlog(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=user&ac=login")
    Observable<BaseModel<Account>> login(@QueryMap Map<String, Object> map);


    @GET("api.php?mod=video")
    Observable<BaseModel<ArrayList<VideoModel>>> getRelatedVideos(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=home&ac=hits")
    Observable<BaseModel<Object>> watchVideo(@QueryMap Map<String, Object> map);


    @GET("api.php?mod=top&ac=uplay")
    Observable<BaseModel<Object>> watchPersonNum(@Query("vid") String vid);


    @GET("api.php?mod=top&ac=ushare")
    Observable<BaseModel<Object>> shareSuccessSum(@Query("vid") String vid);

    /**
     * Returns a raw Call<ResponseBody> with no BaseModel parsing; the caller must execute or
     * enqueue it, then read and close the body.
     */
    @FormUrlEncoded
    @POST("api.php?mod=user&ac=save_info")
    Call<ResponseBody> postInfo(@Field("msgs") String msgs);

    @GET("api.php?mod=video&ac=get_weixin_share")
    Observable<BaseModel<WXShareModel>> getWeixinShare(@Query("vid") String vid);

    @GET("api.php?mod=user")
    Observable<BaseModel<Object>> shareCallback(@QueryMap Map<String,Object> map);

    @GET("api.php?mod=top&ac=count_plush")
    Observable<BaseModel<Object>> addNotification(@QueryMap Map<String, Object> map);


    /**
     * Like getCancelGood and getPermission, this returns a Call, so the request runs only when the
     * caller executes or enqueues it, not through an Rx subscription.
     */
    @GET("api.php?mod=flower&ac=good")
    Call<BaseModel<GoodVideoModel>> getGood(@Query("vid") String vid, @Query("lite") String lite);


    @GET("api.php?mod=flower&ac=cancel_good")
    Call<BaseModel<GoodVideoModel>> getCancelGood(@Query("vid") String vid);

    @GET("api.php?mod=top&ac=rbac")
    Call<BaseModel<PermissionModel>> getPermission();


    /**
     * Emits the unparsed ResponseBody, so subscribers read the body themselves.
     */
    @GET("api.php?mod=main&ac=start")
    Observable<ResponseBody> sendStart();


    /**
     * The Java parameter uid is sent under the query key gcw_uid.
     */
    @GET("api.php?mod=video&ac=space_info")
    Observable<BaseModel<UserModel>> getSpaceInfo(@Query("gcw_uid") String uid);


    @GET("api.php?mod=emptylog&ac=discrad_shot")
    Observable<BaseModel<Object>> discradVideo(@Query("discon") String discon, @Query("disid") String disid);

    /**
     * Uses the mWxUser constant as its relative path, takes every query key from the map, and
     * parses the response straight into WxUserInfo rather than into a BaseModel wrapper.
     */
    @GET(mWxUser)
    Call<WxUserInfo> getWxUser(@QueryMap Map<String, Object> map);

    @POST("/1.0/system/change_password")
    @FormUrlEncoded
    Observable<BaseModel<String>> changePassword(@Field("old_password") String oldPassword, @Field("new_password") String newPassword);
}
