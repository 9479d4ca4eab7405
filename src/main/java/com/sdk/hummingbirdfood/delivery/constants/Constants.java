package com.sdk.hummingbirdfood.delivery.constants;

/**
 * Values shared by the screens that talk to the API.
 */
public interface Constants {

    /**
     * Every call is a POST to API_URL followed by the call's name. The Java system property
     * "api.url" points the app at another server, such as the stand-in on this machine.
     */
    String API_URL = System.getProperty("api.url", "https://shop.example/dashboard/api/v1/");
}
