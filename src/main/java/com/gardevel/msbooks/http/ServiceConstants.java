package com.gardevel.msbooks.http;

public class ServiceConstants {

    /**
     * All endpoints share this host, so it must keep its trailing slash. The system property
     * msbooks.host replaces it, so local runs and tests reach a server on this machine.
     */
    private static final String HOST = System.getProperty("msbooks.host", "https://www.erp-host.example/");

    public static final String BASE_URL = HOST + "app/msbooks/";
    /**
     * Ends with "url=", so the image address is appended directly.
     */
    public static final String RESIZE_IMAGE_URL = HOST + "app/com/image_resize.php?url=";
}
