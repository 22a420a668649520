/*
 * Declares one form-encoded POST to getUserData, relative to the Retrofit base URL. It sends a
 * single "params" field and emits the parsed BaseEntity<UserEntity>.
 */
package com.obnolia.wh41nv.network;

import com.obnolia.wh41nv.entity.BaseEntity;
import com.obnolia.wh41nv.entity.UserEntity;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NetWorkApi {

    @FormUrlEncoded
    @POST("getUserData")
    Observable<BaseEntity<UserEntity>> getUserData(@Field("params") String params);
}
