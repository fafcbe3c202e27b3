/*
 * Builds the one Retrofit client for IServer and publishes it in sServerInstance, so init must run
 * before that field or getH5ServerUrl is used. init stores the three server URLs in static fields.
 * It then chains OkHttp interceptors that run on each call in the order they are added: the
 * optional lark.server redirect, rerouting by the serverName header, adding the Access-Token, a
 * token refresh and retry when a body reports code 401, and logging. The interceptors read the
 * static URLs and the token from LarkAuthManager at request time, so a later init or token change
 * affects every later request, including those made through an older proxy.
 */
package com.peltebex.larkcore;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.PathUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.peltebex.larkcore.api.BaseBean;
import com.peltebex.larkcore.api.IServer;
import com.peltebex.larkcore.api.NetException;
import com.peltebex.larkcore.user.LarkAuthManager;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LarkCoreController {

    private static final String TAG = "LarkCoreController";

    /**
     * Null until init runs; each init call replaces it with a new proxy on a new client.
     */
    public static IServer sServerInstance;

    /**
     * These URLs are parsed by the interceptors on every request. sCloudServerUrl is also the
     * Retrofit base URL, and Retrofit rejects a base URL whose path does not end in "/".
     */
    private static String sCloudServerUrl;
    /**
     * Filled on the first getPidResourceRootDir call and reused after that.
     */
    private static String pidResourceRootDir;
    private static String sPushServerUrl;
    private static String sH5ServerUrl;

    public static void init(String cloudServerUrl, String pushServerUrl, String h5ServerUrl, boolean logDebug) {
        Log.d(TAG,"init: "+cloudServerUrl+" "+pushServerUrl+" "+h5ServerUrl+" "+logDebug);
        // The setting lark.server (base URL of the stand-in cloud) replaces the given hosts; the
        // first interceptor below puts each request under its service's prefix there.
        final String larkServer = System.getProperty("lark.server");
        if (larkServer != null) {
            cloudServerUrl = larkServer + "/cloud/";
            pushServerUrl = larkServer + "/push/";
            h5ServerUrl = larkServer + "/h5/";
        }
        sCloudServerUrl = cloudServerUrl;
        sPushServerUrl = pushServerUrl;
        sH5ServerUrl = h5ServerUrl;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (larkServer != null) {
            // The paths are absolute (/api/v1/...), so the prefix is added here: /push for the
            // push server, /weather for the weather host, /cloud for the rest.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl server = HttpUrl.parse(larkServer);
                    String prefix = "free-api.heweather.net".equals(request.url().host()) ? "/weather"
                            : "push".equals(request.header("serverName")) ? "/push" : "/cloud";
                    return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                            .scheme(server.scheme()).host(server.host()).port(server.port())
                            .encodedPath(prefix + request.url().encodedPath()).build()).build());
                }
            });
        }
        // Only the first serverName value counts, and the header is removed so it is not sent. The
        // scheme, host and port come from the named server's URL, while the request's own path and
        // query are kept, so any path in the push or cloud URL is ignored. In lark.server mode
        // both URLs share the redirected host, so the prefixed path set above survives.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                HttpUrl primaryUrl = originalRequest.url();
                Request.Builder builder = originalRequest.newBuilder();
                List<String> serverList = originalRequest.headers("serverName");
                if (null != serverList && serverList.size() > 0) {
                    builder.removeHeader("serverName");
                    String serverName = serverList.get(0);
                    HttpUrl httpUrl = null;
                    if ("push".equals(serverName)) {
                        httpUrl = HttpUrl.parse(sPushServerUrl);
                    } else if ("cloud".equals(serverName)) {
                        httpUrl = HttpUrl.parse(sCloudServerUrl);
                    }
                    builder.url(primaryUrl.newBuilder().scheme(httpUrl.scheme()).host(httpUrl.host()).port(httpUrl.port()).build());
                    return chain.proceed(builder.build());
                }
                return chain.proceed(originalRequest);
            }
        });
        // Adds the current access token to every request to the cloud or push server when one is
        // held; with no token, or to another host (the weather host), the request goes out
        // unchanged.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Read on each request, so a token stored by a refresh applies to the next call at
                // once.
                String token = LarkAuthManager.getsAccessToken();
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder();
                String host = originalRequest.url().host();
                if (!TextUtils.isEmpty(token) && (host.equals(HttpUrl.parse(sCloudServerUrl).host()) || host.equals(HttpUrl.parse(sPushServerUrl).host()))) {
                    // header() replaces any Access-Token already set, including one passed
                    // explicitly through an IServer @Header parameter.
                    builder.header("Access-Token", token);
                }
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        });
        // Looks for a token expiry reported inside an HTTP-success body, refreshes the token once,
        // and replays the request; the body is always re-wrapped before returning.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Response originalResponse = chain.proceed(originalRequest);
                MediaType mediaType = originalResponse.body().contentType();
                // string() reads and closes the body, so every return path below must hand back a
                // new body built from content or a fresh response.
                String content = originalResponse.body().string();
                // Matching uses contains, so "/api/v1/users/login2" is also skipped;
                // "/api/v1/users/signout" and "/api/v1/users/refresh_token" are checked.
                if (!originalRequest.url().toString().contains("/api/v1/users/login")
                        && !originalRequest.url().toString().contains("/api/v1/users/logout")) {
                    try {
                        if (originalResponse.isSuccessful()) {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(content, BaseBean.class);
                            // The 401 is the code field of the JSON body, not the HTTP status,
                            // which must already be a success.
                            if (baseBean.getCode() == 401) {
                                // The refresh runs asynchronously, so this network thread waits on
                                // the latch; doFinally counts it down after either the success or
                                // the error consumer has run.
                                final CountDownLatch countDownLatch = new CountDownLatch(1);
                                String token = LarkAuthManager.getsAccessToken();
                                String refreshToken = LarkAuthManager.getsRefreshToken();
                                // Slot 0 marks success and slot 1 holds a NetException failure;
                                // any other throwable leaves both null, and the original content
                                // is returned.
                                final NetException[] results = new NetException[2];
                                //刷新token
                                LarkAuthManager.refreshToken(token, refreshToken)
                                        .observeOn(Schedulers.newThread())
                                        .doFinally(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                countDownLatch.countDown();
                                            }
                                        })
                                        .subscribe(new Consumer<Object>() {
                                            @Override
                                            public void accept(Object object) throws Exception {
                                                Log.d(TAG, "accept: sunseaToken刷新完成");
                                                results[0] = new NetException("成功", 200);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                Log.d(TAG, "accept: sunseaToken刷新失败" + throwable.getMessage());
                                                if (throwable instanceof NetException) {
                                                    results[1] = (NetException) throwable;
                                                }
                                            }
                                        });
                                countDownLatch.await();
                                String newToken = LarkAuthManager.getsAccessToken();
                                Request.Builder builder = originalRequest.newBuilder();

                                //token刷新成功
                                if (null!=results[0]&&results[0].getCode() == 200) {
                                    // The replay goes through chain.proceed, so only the
                                    // interceptors after this one (logging) see it, and its
                                    // response is returned without a second 401 check.
                                    builder.header("Access-Token", newToken);
                                    //重新请求
                                    return chain.proceed(builder.build());
                                }

                                if (null!=results[1]) {
                                    //刷新token失败
                                    JsonObject jsonObject = new JsonObject();
                                    jsonObject.addProperty("code", -1);
                                    jsonObject.addProperty("message", results[1].getMessage());
                                    // Keeps the original status and headers but swaps the body for
                                    // {"code":-1,"message":<refresh error message>}.
                                    return originalResponse.newBuilder()
                                            .body(ResponseBody.create(mediaType, jsonObject.toString()))
                                            .build();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A body that is not a JSON object, an empty body that parses to null, or
                        // an interrupted wait ends up here and falls through to return the
                        // original content.
                        e.printStackTrace();
                    }
                }

                // Re-created with the original media type because the first body was consumed
                // above.
                return originalResponse.newBuilder()
                        .body(ResponseBody.create(mediaType, content))
                        .build();
            }
        });

        // With logDebug, logs full bodies but hides the token headers; otherwise logs nothing.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.level(logDebug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        logging.redactHeader("Access-Token");
        logging.redactHeader("Refresh-Token");
        // Added last, so it logs each request after host rewriting and token injection, including
        // the 401 replay.
        builder.addInterceptor(logging);
        OkHttpClient client = builder.build();

        // IServer paths start with "/", so Retrofit resolves them against this URL's host and
        // drops the base URL's own path.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(sCloudServerUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        sServerInstance = retrofit.create(IServer.class);
    }

    public static String getPidResourceRootDir() {
        // The "/products" suffix keeps the joined string non-empty, so the path is built once, as
        // the external app files path followed by "/products".
        if (TextUtils.isEmpty(pidResourceRootDir)) {
            pidResourceRootDir = PathUtils.getExternalAppFilesPath() + File.separator + "products";
        }
        return pidResourceRootDir;
    }

    public static String getH5ServerUrl() {
        // Null until init runs; the HTTP client itself never uses this URL.
        return sH5ServerUrl;
    }
}
