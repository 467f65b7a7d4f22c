package com.obbevel.mygold.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbevel.duoduo.R;
import com.obbevel.mygold.service.AppServer;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import app.common.core.event.AuthFailedEvent;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's HTTP access: Retrofit services of the own backend (base URL: string api_base_url),
 * the OkHttp client behind them and the Picasso that loads remote images. Every request carries
 * the device uuid and, once logged in, the token; a 401 answer posts AuthFailedEvent.
 */
public final class ApiClient {
    private static OkHttpClient client;
    private static Retrofit retrofit;
    private static Retrofit thirdPartyRetrofit;
    private static Picasso picasso;
    private static String uuid;

    public static void init(Application app) {
        // Read again for each new app (each Robolectric test is a new device).
        uuid = null;
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            if (uuid == null) {
                uuid = DeviceInfo.getUuid(app);
            }
            Request.Builder request = chain.request().newBuilder().header("uuid", uuid);
            String token = AppServer.getToken();
            if (!TextUtils.isEmpty(token)) {
                request.header("Authorization", "Bearer " + token);
            }
            Response response = chain.proceed(request.build());
            if (response.code() == 401) {
                EventBus.getDefault().post(new AuthFailedEvent());
            }
            return response;
        }).build();
        String baseUrl = app.getString(R.string.api_base_url);
        // Answers are handed to the main thread, as Retrofit does on a device.
        Handler main = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create()).build();
        // The ad-wall hosts get neither our token nor our device id.
        thirdPartyRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(new OkHttpClient()).callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create()).build();
        picasso = new Picasso.Builder(app).downloader(new OkHttp3Downloader(client)).build();
    }

    /** The own backend: getInstance().create(XServiceBackend.class). */
    public static Retrofit getInstance() {
        return retrofit;
    }

    /** The offer-wall (Duoyou/Xianwan/Yuwan) services. */
    public static Retrofit getThirdPartyRetrofit() {
        return thirdPartyRetrofit;
    }

    public static OkHttpClient httpClient() {
        return client;
    }

    public static Picasso getImageLoader() {
        return picasso;
    }

    public static byte[] readBody(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readByteArray();
    }

    public static RequestBody toRequestBody(byte[] bytes) {
        return RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
    }
}
