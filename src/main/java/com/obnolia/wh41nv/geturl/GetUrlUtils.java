/*
 * Finds the API address by fetching a plain-text file from one of two mirrors: checkUrl tries the
 * first and asks the second only when the first fails. Both requests run asynchronously through
 * one shared OkHttpClient. Listener callbacks therefore arrive on OkHttp's worker threads, not the
 * main thread.
 */
package com.obnolia.wh41nv.geturl;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetUrlUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public interface GetUrlListener {
        void success(String api_url);

        void fail();
    }

    /**
     * 从镜像文件读取接口地址：先url1，失败再url2
     */
    public static void checkUrl(String url1, final String url2, final GetUrlListener listener) {
        read(url1, new GetUrlListener() {
            @Override
            public void success(String api_url) {
                listener.success(api_url);
            }

            @Override
            public void fail() {
                // The caller's listener is passed on unwrapped, so it receives fail exactly once,
                // and only after both mirrors have failed.
                read(url2, listener);
            }
        });
    }

    private static void read(String url, final GetUrlListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String api_url = response.body().string().trim();
                // Success needs a 2xx status and a non-blank trimmed body. A 200 holding only
                // whitespace counts as failure, and so does an error status with any body.
                if (response.isSuccessful() && !api_url.isEmpty()) {
                    listener.success(api_url);
                } else {
                    listener.fail();
                }
            }
        });
    }
}
