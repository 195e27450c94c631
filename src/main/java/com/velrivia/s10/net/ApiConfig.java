/*
 * Single shared holder for API credentials. getSignature joins the app name and secret with a
 * colon, encodes the UTF-8 bytes through Encryptor and returns the result.
 */
package com.velrivia.s10.net;

import com.velrivia.s10.base.Encryptor;

import java.nio.charset.Charset;

public class ApiConfig {

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final ApiConfig instance = new ApiConfig();


    private ApiConfig() {

    }

    public static ApiConfig getInstance() {
        return instance;
    }

    public String getSecret() {
        return "YOUR_API_SECRET";
    }

    // Encoded "user:secret" credentials
    public String getSignature() {
        return Encryptor.encode((getAppName() + ":" + getSecret()).getBytes(Charset.forName("utf-8")));
    }

    public String getAppName() {
        return "YOUR_API_USER";
    }
}
