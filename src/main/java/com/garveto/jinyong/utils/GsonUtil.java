/*
 * Parses JSON into the given class with a new Gson each call; parse errors reach the caller as
 * Gson's exceptions.
 */
package com.garveto.jinyong.utils;

import com.google.gson.Gson;

/**
 * Gson解析工具类
 */
public class GsonUtil {
    /**
     * 将JSON解析为指定类型的对象
     */
    public <T> T parseJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }
}
