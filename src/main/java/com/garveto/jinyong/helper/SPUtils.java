/*
 * Stores and reads String, Boolean and Integer values in the private bookDetail preferences file
 * through a single instance. The preferences are opened on the first getInstance call and that
 * context is kept, so any later context is ignored. Every write commits synchronously.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences帮助类
 */

public class SPUtils {

    public final static String BOOKDETAIL = "bookDetail";
    public final static String PLAY_POSITION = "FLOAT_PLAY_POSITION";
    public final static String PLAY_DETIAL = "FLOAT_PLAY_DETIAL";
    public final static String PLAY_OFFSET = "FLOAT_PLAY_offset";
    public final static String PLAY_DURATION = "FLOAT_PLAY_DURATION";
    public final static String IS_PLAY = "FLOAT_IS_PLAY";
    public final static String DANMU_SHOW = "DANMU_SHOW";
    public final static String ISPHONE = "ISPHONE";

    private static SharedPreferences mSp;

    private static SPUtils instance = new SPUtils();

    public static SPUtils getInstance(Context context) {
        if (mSp == null) {
            mSp = context.getSharedPreferences(BOOKDETAIL, Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * SharedPreferences采用键值对的存入方式来存储数据
     * 这里只存储：String,Integer和Boolean
     */
    public void save(String key, Object obj) {
        // Any other type, including null, Long and Float, is ignored without writing.
        if (obj instanceof String) {
            mSp.edit().putString(key,((String) obj)).commit();
        } else if (obj instanceof Boolean) {
            mSp.edit().putBoolean(key,((Boolean) obj)).commit();
        } else if (obj instanceof Integer) {
            mSp.edit().putInt(key,((Integer) obj)).commit();
        }
    }

    /**
     * 读取保存的数据
     * <T> T  供调用者做出选择类型
     * (T)强转的一个原因, 参数T不一定为String
     */
    public <T> T getValues(String key, T t) {
        // The default's type picks the getter: getValues(ISPHONE, false) returns a Boolean. A null
        // or String default reads a string, and any other type returns null. Per
        // SharedPreferences, a key stored with another type throws ClassCastException.
        if (t != null && (!(t instanceof String))) {
            if (t instanceof Boolean) {
                return (T) Boolean.valueOf(mSp.getBoolean(key, ((Boolean) t).booleanValue()));
            } else if (t instanceof Integer) {
                return (T) Integer.valueOf(mSp.getInt(key, ((Integer) t).intValue()));
            } else return null;

        }
        return (T) mSp.getString(key, (String) t);
    }

    public String getString(String key, String def) {
        return mSp.getString(key, def);
    }

    public int getInt(String key, int def) {
        return mSp.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return mSp.getBoolean(key, def);
    }

    public void remove(String key) {
        mSp.edit().remove(key).commit();
    }

    /**
     * 更新SharedPreferences
     */
    public void update(String key, Object newObj) {
        // Removes and saves in two commits, so an unsupported newObj type leaves the key deleted.
        remove(key);
        save(key, newObj);
    }

}
