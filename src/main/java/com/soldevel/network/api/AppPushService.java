/*
 * Retrofit calls that register this device for push delivery with the server and remove that
 * registration again. Every value is passed as a string, and the responses are read as untyped
 * Object. Binding posts a form body, while the DELETE carries its identifying fields as query
 * parameters.
 */
package com.soldevel.network.api;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * @Description: 推送设备绑定API接口定义
 */
public interface AppPushService {

    @FormUrlEncoded
    @POST("push/devices")
    Call<Object> bindPush(@Header("Authorization") String authorization,
                          @Field("accessToken") String accessToken,
                          @Field("clientId") String clientId,
                          @Field("deviceToken") String deviceToken,
                          @Field("time") String time,
                          @Field("expiresIn") String expiresIn,
                          @Field("isTest") String isTest,
                          @Field("pushType") String pushType,
                          @Field("deviceType") String deviceType,
                          @Field("appType") String appType,
                          @Field("osVersion") String osVersion,
                          @Field("udid") String udid,
                          @Field("brand") String brand,
                          @Field("brandId") String brandId);

    /**
     * Query parameters whose value is null are left out of the URL.
     */
    @DELETE("push/devices")
    Call<Object> deletePush(@Header("Authorization") String authorization,
                            @Query("accessToken") String accessToken,
                            @Query("clientId") String clientId,
                            @Query("deviceType") String deviceType,
                            @Query("appType") String appType,
                            @Query("brandId") String brandId);
}
