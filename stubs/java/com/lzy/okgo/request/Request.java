// Stands in for OkGo's request builders (com.lzy.okgo.request; OkGo is not served by the
// registry). A request is sent with OkHttp; its callback's results are delivered on the main
// looper through OkGo's handler.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    /** The tag that OkGo.cancelTag(tag) cancels this request by. */
    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Adds all fields of the given params to this request. */
    public Request<T> params(HttpParams httpParams) {
        if (httpParams != null) params.urlParamsMap.putAll(httpParams.urlParamsMap);
        return this;
    }

    public HttpParams getParams() {
        return params;
    }

    protected abstract okhttp3.Request generateRequest();

    /** Runs callback.onStart here, sends the request, and delivers the result on the main looper. */
    public void execute(Callback<T> callback) {
        callback.onStart(this);
        okhttp3.Request request = generateRequest();
        OkGo okGo = OkGo.getInstance();
        Handler delivery = okGo.getDelivery();
        okGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retries < okGo.getRetryCount()) {
                    retries++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(call, Response.error(-1, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    if (!response.isSuccessful()) {
                        result = Response.error(response.code(),
                                new IOException("HTTP " + response.code() + " for " + url));
                    } else {
                        result = Response.success(callback.convertResponse(response), response.code());
                    }
                } catch (Throwable t) {
                    result = Response.error(response.code(), t);
                } finally {
                    response.close();
                }
                deliver(call, result);
            }

            private void deliver(Call call, Response<T> result) {
                delivery.post(() -> {
                    if (call.isCanceled()) return;
                    if (result.getException() == null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(result);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
