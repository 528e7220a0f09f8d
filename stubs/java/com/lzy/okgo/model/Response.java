// Stands in for OkGo's com.lzy.okgo.model.Response (OkGo is not served by the registry):
// the converted body of a finished call, or the failure that ended it.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

    private Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body, int code) {
        return new Response<>(body, code, null);
    }

    public static <T> Response<T> error(int code, Throwable exception) {
        return new Response<>(null, code, exception);
    }

    public T body() {
        return body;
    }

    /** HTTP status code, or -1 when no answer arrived. */
    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
