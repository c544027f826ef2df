/*
 * Retrofit declarations for the home configuration, organization, permission, report, upload
 * signature and print setting endpoints. Every call takes the Authorization header value from its
 * caller and returns a Call of the ApiResult envelope. Methods with a fixed path resolve against
 * the base URL of the Retrofit instance, while those with @Url go to the address given at call
 * time. A Call sends nothing until executed or enqueued, and each can run once.
 */
package com.soldevel.network.api;

import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.GoodsAnalysisByCateResult;
import com.soldevel.network.entity.GoodsAnalysisByGoodsResult;
import com.soldevel.network.entity.LineFormResult;
import com.soldevel.network.entity.MessageCountResult;
import com.soldevel.network.entity.NoticeResult;
import com.soldevel.network.entity.OrderAnalysisResult;
import com.soldevel.network.entity.OrganizationResult;
import com.soldevel.network.entity.PerformanceResult;
import com.soldevel.network.entity.PrintSettingResult;
import com.soldevel.network.entity.ResourceSignature;
import com.soldevel.network.entity.SettingResult;
import com.soldevel.network.entity.TodoResult;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * @Description: 首页、报表、打印、上传等API接口定义。The home modules' calls take the absolute URL
 * that the config names for them.
 */
public interface ApiService {

    @GET("app-config/home")
    Call<ApiResult<ConfigResult>> getConfig(@Header("Authorization") String authorization);

    @GET("organization-aggregation/employees/organization")
    Call<ApiResult<OrganizationResult>> getEmployeesOrganization(@Header("Authorization") String authorization);

    @GET("organization-aggregation/settings")
    Call<ApiResult<SettingResult>> getSettings(@Header("Authorization") String authorization);

    /**
     * Retrofit repeats a List query parameter, so ids [3, 5] is sent as ids=3&ids=5; the answer is
     * a list of Integer.
     */
    @GET("organization-aggregation/roles/permissions/batch")
    Call<ApiResult<List<Integer>>> getPermissions(@Header("Authorization") String token, @Query("ids") List<Long> idList);

    @GET
    Call<ApiResult<MessageCountResult>> getUnreadMessageCount(@Header("Authorization") String authorization, @Url String url);

    @GET
    Call<ApiResult<PerformanceResult>> getPerformance(@Header("Authorization") String authorization, @Url String url);

    @GET
    Call<ApiResult<NoticeResult>> getNotice(@Header("Authorization") String authorization, @Url String url);

    /**
     * One statuses parameter per to-do key, e.g. statuses=pendingOrderAudit&statuses=pendingDelivery.
     */
    @GET
    Call<ApiResult<TodoResult>> getTodoList(@Header("Authorization") String authorization, @Url String url,
                                            @Query("statuses") String[] statuses);

    /**
     * The RequestBody is sent as given, with its own media type, so the caller builds the JSON or
     * other payload.
     */
    @POST
    Call<ApiResult<OrderAnalysisResult>> getCustomerOrderAnalysis(@Header("Authorization") String authorization,
                                                                  @Url String url, @Body RequestBody requestBody);

    @POST
    Call<ApiResult<List<GoodsAnalysisByCateResult>>> getCustomerGoodAnalysisByCategory(@Header("Authorization") String authorization,
                                                                                       @Url String url, @Body RequestBody requestBody);

    @POST
    Call<ApiResult<List<GoodsAnalysisByGoodsResult>>> getCustomerGoodAnalysisByGood(@Header("Authorization") String authorization,
                                                                                    @Url String url, @Body RequestBody requestBody);

    @POST
    Call<ApiResult<List<LineFormResult>>> getLineReport(@Header("Authorization") String authorization,
                                                        @Url String url, @Body RequestBody requestBody);

    /**
     * Same result type as getLineReport, but at a fixed path under the base URL.
     */
    @POST("report/revenue")
    Call<ApiResult<List<LineFormResult>>> getRevenue(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * The file name comes URL-encoded already, so it is sent as it is.
     */
    @GET
    Call<ApiResult<ResourceSignature>> getResSignature(@Url String url, @Header("Authorization") String authorization,
                                                       @Query(value = "fileName", encoded = true) String fileName);

    /**
     * Fixed-path GET with no query, like getSettings.
     */
    @GET("organization-aggregation/print-settings")
    Call<ApiResult<PrintSettingResult>> getPrintSettings(@Header("Authorization") String authorization);
}
