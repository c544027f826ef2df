/*
 * Declares the Retrofit calls for settings, login, organization lookup, permissions and
 * verification codes. Each one returns a Call wrapping an ApiResult. Three of these calls pass the
 * caller's token in the Authorization header.
 */
package com.soldevel.network.api;

import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.SettingResult;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * @Description: 用户认证等API接口定义
 */
public interface UserService {

    @GET("organization-aggregation/settings")
    Call<ApiResult<SettingResult>> getSettings(
            @Header("Authorization") String authorization
    );

    /**
     * The JSON content type is a fixed header, and the body is sent exactly as the caller built
     * it.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("organization-aggregation/account/login")
    Call<ApiResult<LoginResult>> login(@Body RequestBody requestBody);

    /**
     * Posts to the same path as login and adds the image verification code as an Img_VerifyCode
     * header.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("organization-aggregation/account/login")
    Call<ApiResult<LoginResult>> loginWithImgVerifyCode(@Body RequestBody requestBody ,
                                                       @Header("Img_VerifyCode")String imgVerifyCode);

    @GET("organization-aggregation/employees/organization")
    Call<ApiResult<OrganizationResult>> getEmployeesOrganization(
            @Header("Authorization") String authorization
    );

    /**
     * productScene, type and checkPassPort are fixed in the path, so only the phone number or
     * email is supplied.
     */
    @GET("authservice/sms-verifyCodes?productScene=2&type=6&checkPassPort=true")
    Call<ApiResult<Object>> getPhoneVerifyCode(@Query(value = "mobileOrEmail") String mobileOrEmail);

    /**
     * Retrofit repeats the ids parameter once per list element, so [3, 7] becomes ids=3&ids=7.
     */
    @GET("organization-aggregation/roles/permissions/batch")
    Call<ApiResult<List<Integer>>> getPermissions(@Header("Authorization") String token, @Query("ids")List<Long> idList);

    /**
     * Sends the user name as a query parameter and returns the server's answer as an Integer
     * inside ApiResult.
     */
    @GET("authservice/img-verifyCodes/requirement")
    Call<ApiResult<Integer>> requestImgVerifyCode(@Query(value = "userName") String userName);

}
