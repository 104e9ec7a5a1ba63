/* Stand-in for lzy okhttputils (not served): a request's callback, called on the main thread. */
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }
}
