/* Stand-in for lzy okhttputils (not served): one okhttp3 client with common headers. */
package com.lzy.okhttputils;

import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * One shared instance keeps a default OkHttpClient and a header map; addCommonHeaders merges
 * headers in, and a repeated key takes the newer value.
 */
public class OkHttpUtils {

    private static final OkHttpUtils instance = new OkHttpUtils();

    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, String> commonHeaders = new LinkedHashMap<>();

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpUtils addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers.headersMap);
        return this;
    }

    public Map<String, String> getCommonHeaders() {
        return commonHeaders;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
