/*
 * Parser that catches errors: each call builds its own Gson, and any exception from fromJson is
 * swallowed, so the caller gets null instead.
 */
package com.garveto.jinyong.util;

import com.google.gson.Gson;

/**
 * Gson解析工具类
 */
public class GsonUtil2 {
    /**
     * 将JSON解析为指定类型的对象，解析失败时返回null
     */
    public <T> T parseJson(String json, Class<T> clazz) {
        T list = null;
        try {
            Gson gson = new Gson();
            list = gson.fromJson(json, clazz);
        } catch (Exception e) {
            return list;
        }
        return list;
    }
}
