package com.example.gexiaotu.wechat;

/**
 * Result of a WeChat payment started by WechatPay.startWeChatPay.
 * Java so that Kotlin callers may override onPayError with either String or String?.
 */
public interface PayListener {
    void onPaySuccess();

    void onPayError(String resultStatus);

    void onPayCancel();
}
