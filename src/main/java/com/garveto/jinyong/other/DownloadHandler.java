/*
 * Wraps one xUtils file download of url into target and relays its callbacks to a caller-set
 * RequestCallBack. download() starts the transfer and keeps the HttpHandler that cancel() and
 * getState() use. Progress, failure and cancellation go straight to the callback, but success is
 * held back. onSuccess stores the ResponseInfo and notifies the OverListener, and only a later
 * onOver() call passes the stored result on and clears it.
 */
package com.garveto.jinyong.other;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garveto.jinyong.helper.FileHelper;

import java.io.File;

/**
 * 下载回调类
 */
public class DownloadHandler extends RequestCallBack<File> implements FileHelper.OverListener {
    public String url;
    public String target;
    /**
     * Null until download() runs; before that, cancel() only notifies the callback and getState()
     * reports FAILURE.
     */
    private HttpHandler<File> httpHandler;
    private RequestCallBack<File> callBack;
    private OverListener overListener;
    public ResponseInfo<File> responseInfo;

    public DownloadHandler(String url, String target) {
        this.url = url;
        this.target = target;
    }

    public void download() {
        httpHandler = new HttpUtils().download(url, target, true, true, this);
    }

    public void cancel() {
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        if (callBack != null) {
            callBack.onCancelled();
        }
    }

    public void setListeneer(RequestCallBack<File> cb) {
        callBack = cb;
    }

    public HttpHandler.State getState() {
        if (httpHandler != null) {
            return httpHandler.getState();
        }
        return HttpHandler.State.FAILURE;
    }

    @Override
    public synchronized  void onSuccess(ResponseInfo<File> responseInfo) {
        System.out.println("DownloadHandler.onSuccess(responseInfo = [" + responseInfo.result + "])");
        this.responseInfo = responseInfo;
        if (overListener != null) {
            overListener.onOver(this);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        System.out.println("DownloadHandler.onFailure(error = [" + error + "], msg = [" + msg + "])");
        if (callBack != null) {
            callBack.onFailure(error, msg);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        if (callBack != null) {
            callBack.onLoading(total, current, isUploading);
        }
    }

    @Override
    public void onCancelled() {
        if (callBack != null) {
            callBack.onCancelled();
        }
    }

    public void setOverListener(OverListener ol) {
        overListener = ol;
    }

    @Override
    public void onOver() {
        if (callBack != null) {
            callBack.onSuccess(responseInfo);
            responseInfo = null;
        }
    }

    public interface OverListener {
        void onOver(DownloadHandler handler);
    }
}
