/*
 * Serialises any object to JSON, using a fresh default Gson on each call.
 */
package com.obnolia.wh41nv.network;

import com.google.gson.Gson;

public class GsonUtil {

    public static String GsonToString(Object object) {
        return new Gson().toJson(object);
    }
}
