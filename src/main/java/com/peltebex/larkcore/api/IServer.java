/*
 * Retrofit service whose methods each describe one HTTP call returning an RxJava Observable, most
 * wrapped in BaseBean. Paths start with "/", so they resolve against the host of
 * LarkCoreController's base URL. Methods marked with the serverName:push header are moved to the
 * push server by its interceptor, and getWeaterNow uses a full URL of its own. Every response
 * except login and logout passes through the 401 refresh check.
 */
package com.peltebex.larkcore.api;

import com.peltebex.larkcore.weather.NormalWeatherBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IServer {

    /**
     * Form-encoded POST; Retrofit omits any field passed as null, and the path matches the login
     * exclusion of the refresh check.
     */
    @FormUrlEncoded
    @POST("/api/v1/users/login2")
    Observable<BaseBean<TokenBean>> login(@Field(value = "oemId") String oemId,
                                        @Field(value = "appId") String appId,
                                        @Field(value = "appSecret") String appSecret,
                                        @Field(value = "serviceLocation") String serviceLocation,
                                        @Field(value = "applicationId") String applicationId,
                                        @Field(value = "applicationKey") String applicationKey,
                                        @Field(value = "uuid") String uuid,
                                        @Field(value = "email") String email);

    /**
     * Both tokens are sent as headers, but when a token is stored, the token interceptor
     * overwrites this Access-Token with it.
     */
    @GET("/api/v1/users/refresh_token")
    Observable<BaseBean<TokenBean>> refreshToken(@Header(value = "Access-Token") String token, @Header(value = "Refresh-Token") String refreshToken);

    /**
     * Takes no token; the interceptor adds the stored one, and the refresh check still applies
     * because the path lacks "logout".
     */
    @GET("/api/v1/users/signout")
    Observable<BaseBean> signout();

    /**
     * The path contains "/api/v1/users/logout", so a 401 body here is returned as is, with no
     * refresh.
     */
    @GET("/api/v1/users/logout")
    Observable<BaseBean> signoutWithToken(@Header(value = "Access-Token") String token);

    /**
     * Null query values are left out of the URL by Retrofit.
     */
    @GET("/api/v1/app/update")
    Observable<BaseBean<UpdateBean>> update(@Query(value = "version") String version,
                                          @Query(value = "applicationId") String applicationId,
                                          @Query(value = "platform") String platform,
                                          @Query(value = "lang") String lang);


    /**
     * Form POST to the cloud host carrying the coordinates as strings, unlike getWeaterNow, which
     * goes to the weather host.
     */
    @POST("/api/v1/weather")
    @FormUrlEncoded
    Observable<BaseBean<WeatherBean>> currentWeatherWithLat(@Field(value = "lng") String lng,
                                                          @Field(value = "lat") String lat,
                                                          @Header(value = "Access-Token") String token);

    /**
     * The data field is read as a string array.
     */
    @FormUrlEncoded
    @POST("/api/v1/heads")
    Observable<BaseBean<String[]>> getSharesHeads(@Field(value = "appId") String appId,
                                                @Field(value = "appSecret") String appSecret,
                                                @Field(value = "email") String email,
                                                @Header(value = "Access-Token") String sToken
    );


    /**
     * encoded=true inserts the value verbatim, so "a/b" gives "/api/v1/a/b" instead of escaping
     * the slash.
     */
    @GET("/api/v1/{suffixUrl}")
    Observable<BaseBean<ProductPreviewBean>> oemDeviceShare(@Path(value = "suffixUrl", encoded = true) String url,
                                                            @Query(value = "pid") String pid,
                                                            @Header(value = "Access-Token") String sToken);

    /**
     * The part passed in must carry its own name and headers, since the annotation gives none.
     */
    @Multipart
    @POST("/api/v1/users/head")
    Observable<BaseBean<String>> uploadUserHead(@Part MultipartBody.Part file);

    @GET("/api/v1/users/head")
    Observable<BaseBean<String>> getUserHeadUrl(@Header(value = "Access-Token") String token);

    /**
     * The full URL overrides the base, so the request leaves for the weather host with no
     * Access-Token (outside lark.server mode) and no BaseBean wrapper.
     */
    @GET("https://free-api.heweather.net/s6/weather/now")
    Observable<NormalWeatherBean> getWeaterNow(@Query("location") String location,
                                               @Query("lang") String lang,
                                               @Query("key") String key);

    /**
     * The trailing slash is kept, e.g. pid "P1" gives "/api/v1/products/icon/P1/"; pid is escaped.
     */
    @GET("/api/v1/products/icon/{pid}/")
    Observable<BaseBean<IconInfoBean>> getProductIcon(@Path(value = "pid") String pid);

    /**
     * Carries only the stored token added by the interceptor.
     */
    @GET("/api/v1/feedbacks/unread/total")
    Observable<BaseBean<Integer>> getUnReadFeedbackCount();

    /**
     * Routed to the push server; for example startNum 1 and pz 20 send "pi=1&pz=20" next to the
     * other queries.
     */
    @GET("/api/v1/push_msg")
    @Headers("serverName:push")
    Observable<BaseBean<MessageListBean>> getPushMsg(@Query(value = "uuid") String uuid,
                                                     @Query(value = "pi") int startNum,
                                                     @Query(value = "pz") int pz,
                                                     @Query(value = "max_id") String maxId,
                                                     @Query(value = "order") String orderType,
                                                     @Query(value = "lang") String lang,
                                                     @Query(value = "query") String query);


    /**
     * maxId fills a path segment without encoded=true, so a "/" in it is escaped.
     */
    @GET("/api/v1/push_msg/check_id/{id}")
    @Headers("serverName:push")
    Observable<BaseBean<MessageCheckNewBean>> checkNewMsg(@Path(value = "id") String maxId, @Query(value = "uuid") String clientId);

    /**
     * The condition and action type lists differ only by path and share the lang query.
     */
    @GET("/api/v1/linkage/condition")
    Observable<BaseBean<RuleEngineConditionTypeBean>> getRuleEngineConditionTypes(@Query(value = "lang") String lang);

    @GET("/api/v1/linkage/action")
    Observable<BaseBean<RuleEngineActionTypeBean>> getRuleEngineActionTypes(@Query(value = "lang") String lang);

    //查询产品支持的
    @GET("/api/v1/linkage/function/{type}")
    Observable<BaseBean<RuleEnginePropertyFunctionBean>> getRuleEnginePropertyFunction(@Path(value = "type", encoded = true) int type,
                                                                                       @Query(value = "pid") String pid,
                                                                                       @Query(value = "lang") String lang);

    /**
     * The caller builds the RequestBody and chooses its content type.
     */
    @POST("/api/v1/linkage/products/{type}")
    Observable<BaseBean<LinkageDeviceSupportBean>> getRuleEngineDeviceSupport(@Path(value = "type") String type, @Body RequestBody request);

    /**
     * The long id is sent as the query fun_id.
     */
    @GET("/api/v1/linkage/function_value")
    Observable<BaseBean<LinkagePropertyStatusBean>> getRuleEnginePropertyStatus(@Query(value = "fun_id") long id,
                                                                                @Query(value = "lang") String lang);

    /**
     * The int type is written into the path, next to a raw body and a lang query.
     */
    @POST("/api/v1/linkage/page_value_v2/{type}")
    Observable<BaseBean<RuleEngineFunctionInfoResponseBean>> getRuleEnginePropertyValue(@Path(value = "type", encoded = true) int type,
                                                                                        @Body RequestBody request,
                                                                                        @Query(value = "lang") String lang);

    /**
     * pid is inserted without escaping, as in the action-type call below.
     */
    @GET("/api/v1/products/condition/{pid}/type")
    Observable<BaseBean<LinkageConditionTypeBean>> getLinkageConditionTypes(@Path(value = "pid", encoded = true) String pid, @Query(value = "lang") String lang);

    @GET("/api/v1/products/action/{pid}/type")
    Observable<BaseBean<LinkageActionTypeBean>> getLinkageActionTypes(@Path(value = "pid", encoded = true) String pid, @Query(value = "lang") String lang);

    //动作
    @GET("/api/v1/products/property/{pid}/action")
    Observable<BaseBean<LinkagePropertyFunctionBean>> getLinkagePropertyFunctionAction(@Path(value = "pid", encoded = true) String pid,
                                                                                       @Query(value = "lang") String lang);

    //条件
    @GET("/api/v1/products/property/{pid}/condition")
    Observable<BaseBean<LinkagePropertyFunctionBean>> getLinkagePropertyFunctionCondition(@Path(value = "pid", encoded = true) String pid, @Query(value = "lang") String lang);

    /**
     * Raw bodies here and in the condition variant below.
     */
    @POST("/api/v1/products/choose_by_action")
    Observable<BaseBean<LinkageDeviceSupportBean>> getLinkageDeviceSupportAction(@Body RequestBody request);

    @POST("/api/v1/products/choose_by_condition")
    Observable<BaseBean<LinkageDeviceSupportBean>> getLinkageDeviceSupportCondition(@Body RequestBody request);

    /**
     * The id is sent as a long query.
     */
    @GET("/api/v1/products/propertyStatus")
    Observable<BaseBean<LinkagePropertyStatusBean>> getLinkagePropertyStatus(@Query(value = "id") long id, @Query(value = "lang") String lang);

    /**
     * Raw body plus lang query, cloud host.
     */
    @POST("/api/v1/products/propertyValue")
    Observable<BaseBean<LinkageFunctionInfoResponseBean>> getLinkagePropertyValue(@Body RequestBody body, @Query(value = "lang") String lang);

    /**
     * The data field is a JSON list of product types.
     */
    @GET("/api/v1/products/types")
    Observable<BaseBean<List<ProductTypesBean>>> getProductCategoryList(@Query(value = "applicationId") String applicationId,
                                                                                         @Query(value = "lang") String lang,
                                                                                         @Query(value = "connectType") String connectType);

    /**
     * Routed to the push server as a PUT; the Gson converter serializes the channel bean as the
     * JSON body.
     */
    @Headers("serverName:push")
    @PUT("/api/v1/app_info")
    Observable<BaseBean<PushInfoBean>> updatePushInfo(@Body PushInfoBean.ChannelBean channel);

    /**
     * Same path as updateHomeName but a GET, which reads the title.
     */
    @GET("/api/v1/users/title")
    Observable<BaseBean<String>> getHomeName(@Header(value = "Access-Token") String token);

    /**
     * Both path values are escaped, so each stays one segment.
     */
    @GET("/api/v1/products/res/{pid}/{version}")
    Observable<BaseBean<String>> getPIDResourceInfo(@Path(value = "pid") String pid,@Path(value = "version") String version);

    /**
     * POST of the form field "title" to the same path.
     */
    @FormUrlEncoded
    @POST("/api/v1/users/title")
    Observable<BaseBean<String>> updateHomeName(@Field(value = "title") String name, @Header(value = "Access-Token") String token);
}
