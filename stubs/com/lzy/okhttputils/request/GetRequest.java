/* Stand-in for lzy okhttputils (not served): a GET. */
package com.lzy.okhttputils.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder build() {
        return new Request.Builder().get();
    }
}
