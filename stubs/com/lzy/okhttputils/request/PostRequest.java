/* Stand-in for lzy okhttputils (not served): a multipart POST of files. */
package com.lzy.okhttputils.request;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a multipart form whose parts can only be files, each sent as application/octet-stream.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, File file) {
        body.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    @Override
    protected Request.Builder build() {
        return new Request.Builder().post(body.build());
    }
}
