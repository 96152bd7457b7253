package com.velverex.jkrecording;

/**
 * Settings of the app backend. base_url has no trailing "/": the screens append
 * "/api/app/file/download?id=" to it, and Retrofit takes it as the host root.
 */
public class Constant {

    /** The app backend (stubs/servers/AppBackend on this machine). */
    public static String base_url = "http://127.0.0.1:8090";

    /** The user-service and privacy agreement page, served by the app backend. */
    public static String AGREEMENT = base_url + "/h5/agreement";
}
