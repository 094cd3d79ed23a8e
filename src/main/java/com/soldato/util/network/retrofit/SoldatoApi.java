/*
 * Declares the endpoints that Retrofit implements, each returning an RxJava Observable of the
 * converted response. Relative paths resolve against RetrofitClient's base URL, and an absolute
 * URL overrides it. Methods that need a login take the session string and send it as a Cookie
 * header.
 */
package com.soldato.util.network.retrofit;

import com.soldato.center.UserProfileResponse;
import com.soldato.list.model.ActListResponse;
import com.soldato.list.model.ActStatusResponse;
import com.soldato.list.model.PostersResponse;
import com.soldato.update.model.Latest;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.check.CheckActResponse;
import com.soldato.util.object.act.SoldatoActTypeInfo;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface SoldatoApi {
    @GET("act/getTypeList")
    Observable<List<SoldatoActTypeInfo>> getTypes();

    /**
     * Each argument becomes a query parameter; for example, getActList(2, 20, "new") requests
     * act/type?type=2&offset=20&order=new.
     */
    @GET("act/type")
    Observable<ActListResponse> getActList(@Query("type") int act_type,
                                           @Query("offset") int offset,
                                           @Query("order") String order);

    @GET("v1/banner")
    Observable<PostersResponse> getPictures();

    /**
     * The no-cache header makes any HTTP cache in the client check with the server instead of
     * returning a stored reply, so these status checks stay current.
     */
    @GET("user/is_login")
    @Headers("Cache-Control: no-cache")
    Observable<SoldatoHttpResponse> checkLogin(@Header("Cookie") String token);

    /**
     * The id replaces {actId} in the path; for example, "42" gives v1/act/status/42.
     */
    @GET("v1/act/status/{actId}")
    @Headers("Cache-Control: no-cache")
    Observable<CheckActResponse> checkActStatus(@Path("actId") String id);

    /** 是否已经参加该活动 */
    @GET("v1/user/act/status/{actId}")
    @Headers("Cache-Control: no-cache")
    Observable<ActStatusResponse> checkSigned(@Header("Cookie") String token,
                                              @Path("actId") String id);

    @GET("v1/user/profile")
    @Headers("Cache-Control: no-cache")
    Observable<UserProfileResponse> getProfile(@Header("Cookie") String token);

    /** 退出活动 */
    @GET("act/exitAct")
    @Headers("Cache-Control: no-cache")
    Observable<SoldatoHttpResponse> exitAct(@Header("Cookie") String token,
                                           @Query("id") String id);

    // ================ not soldato server =================
    /** check for the latest app */
    @GET("https://api.fir.im/apps/latest/{id}")
    Observable<Latest> latestVersion(@Path("id") String id,
                                     @Query("api_token") String token);

    /**
     * Sent as a multipart POST to bug, with title, phone and content each as its own part.
     */
    @Multipart
    @POST("bug")
    Observable<SoldatoHttpResponse> feedBack(@Header("Cookie") String token,
                                            @Part("title") String title,
                                            @Part("phone") String phoneOrEmail,
                                            @Part("content") String content);

}
