/*
 * Sends the two verification-code requests, send and check, as form POSTs to the API address plus
 * a path. One shared OkHttpClient runs them asynchronously. Replies reach the IdentifyingCodeView
 * raw, without any look at the HTTP status.
 */
package com.obnolia.wh41nv.verificationCode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnolia.wh41nv.geturl.UrlValueUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VerificationCode {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 发送验证码
     */
    public static void getVerification(Context context, String phone, final IdentifyingCodeView view) {
        post("/sendCode", new FormBody.Builder().add("phone", phone).build(), new Reply() {
            @Override
            public void onReply(String json) {
                view.getCodeSuccess(json);
            }
        });
    }

    /**
     * 校验验证码
     */
    public static void checkIdentifyingCode(String phone, String code, final IdentifyingCodeView view) {
        post("/checkCode", new FormBody.Builder().add("phone", phone).add("code", code).build(), new Reply() {
            @Override
            public void onReply(String json) {
                view.checkCodeSuccess(json);
            }
        });
    }

    private interface Reply {
        void onReply(String json);
    }

    //回调在主线程
    private static void post(String path, RequestBody body, final Reply reply) {
        // The path is appended as is, so the stored address must be a full URL without a trailing
        // slash for the request to reach <address>/sendCode or <address>/checkCode.
        Request request = new Request.Builder().url(UrlValueUtils.getApiUrl() + path).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only logged and the view gets no callback, so callers must
                // not wait for one.
                Log.e("VerificationCode", "onFailure: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                // The body is read on the OkHttp thread, and the Handler on the main looper then
                // delivers it, so view callbacks can touch the UI. Error statuses still arrive as
                // their body text.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onReply(json);
                    }
                });
            }
        });
    }
}
