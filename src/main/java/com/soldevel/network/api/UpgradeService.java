/*
 * Declares the Retrofit call that asks the server about an app upgrade, returning an ApiResult
 * that wraps an UpgradeResult.
 */
package com.soldevel.network.api;

import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.UpgradeResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * @Description: 检查升级API接口定义
 */
public interface UpgradeService {

    /**
     * The platform filter is fixed in the path, and the other three values are appended as query
     * parameters; organizationId is sent under the name instanceId.
     */
    @GET("public/upgrade-version?platform=Android")
    Call<ApiResult<UpgradeResult>> checkAppUpgrade(
            @Header("Authorization") String authorization,
            @Query("versionCode") int versionCode,
            @Query("applicationType") int type,
            @Query("instanceId") int organizationId
    );
}
