/*
 * Sends form posts through one shared OkHttpClient, so every post shares its connection pool and
 * threads.
 */
package com.galratro.core.utils;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Form POSTs with okhttp. The caller's Callback gets the answer on okhttp's thread.
 */
public class HttpUtil {
    private static final HttpUtil INSTANCE = new HttpUtil();

    private final OkHttpClient client = new OkHttpClient();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every value is sent as text, and a null value goes as "null". Fields follow the
            // map's iteration order.
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // enqueue returns at once without waiting for the reply.
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }
}
