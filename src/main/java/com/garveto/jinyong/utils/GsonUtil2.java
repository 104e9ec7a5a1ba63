/*
 * Parses JSON into the given class with a new Gson instance per call, and returns null if any
 * exception is thrown.
 */
package com.garveto.jinyong.utils;

import com.google.gson.Gson;

public class GsonUtil2 {
    public <T> T parseJson(String json,Class<T> parseType ) {
        Gson g = new Gson();
        try {
            return g.fromJson(json, parseType);
        } catch (Exception e) {
        }
        return null;
    }
}
