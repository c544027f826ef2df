package com.soldevel.network.network;

import com.soldevel.network.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the Retrofit instances over one shared OkHttp client.
 */
public class RetrofitFactory {
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(BuildConfig.CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(BuildConfig.READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(BuildConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(BuildConfig.IS_RETRY)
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
