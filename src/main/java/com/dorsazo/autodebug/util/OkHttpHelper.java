package com.dorsazo.autodebug.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls of the self-check module.
 */
public class OkHttpHelper {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /** POSTs the body to the url and returns the response; the caller reads and closes it. */
    public static Response executePostRequest(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        return client.newCall(request).execute();
    }
}
