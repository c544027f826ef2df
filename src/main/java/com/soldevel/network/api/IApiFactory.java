/*
 * Factory for the Retrofit services; two of its methods take a base URL string from the caller.
 */
package com.soldevel.network.api;

/**
 * Creates the Retrofit services.
 */
public interface IApiFactory {
    UserService createUserService();

    UserService createUserService(String baseUrl);

    ApiService createApiService();

    AppPushService createPushService(String baseUrl);
}
