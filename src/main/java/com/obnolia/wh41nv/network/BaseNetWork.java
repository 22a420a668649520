/*
 * Hands out Retrofit service proxies from one Retrofit that is built lazily and bound to the API
 * address current at build time. destoryApi drops it, so the next createService rebuilds against
 * UrlValueUtils' latest value.
 */
package com.obnolia.wh41nv.network;

import com.obnolia.wh41nv.geturl.UrlValueUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseNetWork {

    private static BaseNetWork instance;

    private Retrofit retrofit;

    public static synchronized BaseNetWork getInstance() {
        if (instance == null) {
            instance = new BaseNetWork();
        }
        return instance;
    }

    public synchronized <T> T createService(Class<T> service) {
        // The address is read only here, so calling setApiUrl alone does not redirect a Retrofit
        // that already exists. A parseable address must be set before the first call, because
        // Retrofit's builder rejects one it cannot parse.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(UrlValueUtils.getApiUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }

    //接口地址变了，下次按新地址创建
    public synchronized void destoryApi() {
        retrofit = null;
    }
}
