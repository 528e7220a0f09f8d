// Stands in for OkGo's com.lzy.okgo.callback.AbsCallback (OkGo is not served by the registry):
// a Callback whose steps do nothing unless overridden. Declared in Java so that Kotlin
// subclasses may override onSuccess with either a nullable or a non-null Response parameter.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;

public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onStart(Request<T> request) {
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void onFinish() {
    }
}
