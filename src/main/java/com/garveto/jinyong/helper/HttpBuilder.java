/*
 * Builds Apache HttpClient requests from fluent fields: method, URL, credentials and a parameter
 * map. builder() picks the request class. GET and DELETE encode the parameters into the query
 * string, while POST sends them as a JSON body with device details added. Both paths always carry
 * the app language as lang. An Authorization header is then chosen, with Basic taking precedence
 * over Token. getAppVersion is a separate static lookup cached for the process.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.garveto.jinyong.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Http 请求构造器
 */
public class HttpBuilder {



    public static final int GET = 0;
    public static final int POST = 1;
    public static final int DELETE = 2;

    public static final String AUTHORIZATION = "Authorization";

    /**
     * Must be GET, POST or DELETE; any other value leaves the request null in builder() and
     * setHeader then throws.
     */
    public int method = GET;  // 访问方式
    public String url = null; // 请求路径
    public String basic = null; // 账号密码组合成一个字符串，使用BASE64编码，例如 "admin:admin"
    public String token = null; // 登录后的唯一身份识别
    /**
     * Shared across builder() calls; post() adds device fields into this same map, so they persist
     * if the builder is reused.
     */
    private HashMap<String, Object> parameters = new HashMap<>();

    public HttpBuilder() {
    }

    public HttpBuilder(String url) {
        this();
        this.url = url;
    }

    public HttpBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    public HttpBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpBuilder setBasic(String basic) {
        this.basic = basic;
        return this;
    }

    public HttpBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public HttpBuilder putParameter(String key, Object value) {
        this.parameters.put(key, value);
        return this;
    }

    public HttpRequestBase builder() {
        HttpRequestBase base = null;
        switch (method) {
            case GET:
                base = new HttpGet();
                get(base);
                break;
            case POST:
                base = new HttpPost();
                post(base);
                break;
            // DELETE reuses the query-string encoding of GET rather than sending a body.
            case DELETE:
                base = new HttpDelete();
                get(base);
                break;
        }
        // Basic wins when both basic and token are set; with neither, no Authorization header is
        // sent.
        base.setHeader("Content-Type", "application/json;charset=utf-8");
        if (basic != null) {
            String authorization = String.format("Basic %s", basic);
            base.setHeader(AUTHORIZATION, authorization);
        } else if (token != null) {
            String authorization = String.format("Token %s", token);
            base.setHeader(AUTHORIZATION, authorization);
        }
        return base;
    }

    private void get(HttpRequestBase base) {
        StringBuffer buffer = new StringBuffer(url);
        buffer.append("?lang=" + MyApplication.getLanguage());
        Set<Map.Entry<String, Object>> entries = parameters.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            try {
                buffer.append(String.format("&%s=%s",
                        URLEncoder.encode(entry.getKey(), "UTF-8"),
                        URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                Log.e("TAG", "出错");
                e.printStackTrace();
            }
        }

        base.setURI(URI.create(buffer.toString()));
    }

    private void post(HttpRequestBase base) {
        try {
            // Device model, OS version and a fixed app version overwrite any caller parameters of
            // the same names. All values are serialized by JSONObject into a UTF-8 body. The cast
            // holds because only HttpPost reaches here.
            base.setURI(URI.create(url + "?lang=" + MyApplication.getLanguage()));
            parameters.put("deviceModel", Build.MODEL);
            parameters.put("OSVersion", String.format("Android %s", Build.VERSION.RELEASE));
            parameters.put("appVersion", "v2.1.6");
            JSONObject object = new JSONObject(parameters);
            System.out.println("parameters = " + object);
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            ((HttpEntityEnclosingRequestBase) base).setEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String AppVersion = null;

    /**
     * 获取当前软件的版本号
     */
    public static String getAppVersion(Context context) {
        // Caches the versionName after the first successful lookup; a failure returns an empty
        // string without caching, so the next call tries again.
        if (AppVersion != null)
            return AppVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            AppVersion = packageInfo.versionName;
            return AppVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
