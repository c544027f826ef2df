package com.soldevel.network.network;

import android.text.TextUtils;

import com.soldevel.network.BuildConfig;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the Retrofit instances over one shared OkHttp client.
 */
public class RetrofitFactory {
    /**
     * The server setting the debug screen stores (the app's Constant.KEY_DOMAIN).
     */
    private static final String KEY_DOMAIN = "domain";

    /**
     * Sends every request to the scheme, host and port of the stored "domain" setting, keeping its
     * path and query; with none stored, requests go to the hosts the code names.
     */
    private static final Interceptor DOMAIN_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String domain = MMKV.defaultMMKV().getString(KEY_DOMAIN, null);
            HttpUrl server = TextUtils.isEmpty(domain) ? null : HttpUrl.parse(domain);
            if (server != null) {
                HttpUrl url = request.url().newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    };

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(BuildConfig.CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(BuildConfig.READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(BuildConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(BuildConfig.IS_RETRY)
            .addInterceptor(DOMAIN_INTERCEPTOR)
            .build();

    public static OkHttpClient getHttpClient() {
        return HTTP_CLIENT;
    }

    public static Retrofit create() {
        return create(BuildConfig.API_URL);
    }

    public static Retrofit create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HTTP_CLIENT)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }
}
