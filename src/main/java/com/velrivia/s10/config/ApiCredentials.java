/*
 * Eagerly created singleton whose getters read ApiConfig on every call instead of caching, so each
 * call returns what ApiConfig holds at that moment.
 */
package com.velrivia.s10.config;

import com.velrivia.s10.net.ApiConfig;

/**
 * The user name and password for the HTTP Basic auth of the OTP service. They are the ones
 * ApiConfig holds, so both are read from there.
 */
public class ApiCredentials {

    private static final ApiCredentials instance = new ApiCredentials();

    private ApiCredentials() {
    }

    public static ApiCredentials getInstance() {
        return instance;
    }

    public String getUserName() {
        return ApiConfig.getInstance().getAppName();
    }

    public String getPassword() {
        return ApiConfig.getInstance().getSecret();
    }
}
