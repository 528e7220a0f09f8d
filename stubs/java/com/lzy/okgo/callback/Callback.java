// Stands in for OkGo's com.lzy.okgo.callback.Callback (OkGo is not served by the registry).
// onStart runs on the calling thread before the request is built; convertResponse runs on the
// network thread; onSuccess, onError and onFinish run on the main looper.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;

public interface Callback<T> {

    void onStart(Request<T> request);

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
