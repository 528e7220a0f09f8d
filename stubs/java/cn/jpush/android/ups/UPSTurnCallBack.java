// Stand-in for JPush (not served): callback of a push on/off call. Declared in Java so callers
// may override with TokenResult or TokenResult?.
package cn.jpush.android.ups;

public interface UPSTurnCallBack {
    void onResult(TokenResult result);
}
