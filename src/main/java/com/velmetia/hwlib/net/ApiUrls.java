/*
 * Holds the licence API endpoint URLs, all built on one base URL.
 */
package com.velmetia.hwlib.net;

class ApiUrls {

    /**
     * The base URL can be overridden through the system property hwlib.baseUrl.
     */
    private static final String BASE_URL = System.getProperty("hwlib.baseUrl", "http://scansdk.vendor.example/sdklic");
    static final String AUTHORIZATION_URL = BASE_URL + "/vendorlic/api/authorization";
    static final String DEVICE_USE_URL = BASE_URL + "/vendorlic/api/deviceUse";

    private static ApiUrls instance = null;

    public static ApiUrls getInstance() {

        if (instance == null) {
            instance = new ApiUrls();
        }
        return instance;
    }

}
