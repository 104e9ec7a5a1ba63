/* Stand-in for lzy okhttputils (not served): a request run on okhttp3, its callback on the main thread. */
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;

    protected BaseRequest(String url) {
        this.url = url;
    }

    protected abstract Request.Builder build();

    public <T> void execute(final AbsCallback<T> callback) {
        Request.Builder builder = build().url(url);
        for (Map.Entry<String, String> header : OkHttpUtils.getInstance().getCommonHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final Request request = builder.build();
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    public void run() {
                        callback.onError(false, call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    final T result = callback.parseNetworkResponse(response);
                    main.post(new Runnable() {
                        public void run() {
                            // The first argument is always false because this stub keeps no cache,
                            // while okhttputils can answer from its cache and then passes true.
                            callback.onResponse(false, result, request, response);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            callback.onError(false, call, response, e);
                        }
                    });
                }
            }
        });
    }
}
