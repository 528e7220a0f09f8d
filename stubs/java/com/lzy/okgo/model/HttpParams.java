// Stands in for OkGo's com.lzy.okgo.model.HttpParams (OkGo is not served by the registry):
// the form fields of one request, in insertion order; a key may carry several values.
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {

    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();

    /** Sets the field, replacing an earlier value; a null value is sent as an empty string. */
    public void put(String key, String value) {
        List<String> values = new ArrayList<>();
        values.add(value == null ? "" : value);
        urlParamsMap.put(key, values);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    /** Sends every value of the list under the same key (repeated form field). */
    public void putUrlParams(String key, List<String> values) {
        urlParamsMap.put(key, new ArrayList<>(values));
    }
}
