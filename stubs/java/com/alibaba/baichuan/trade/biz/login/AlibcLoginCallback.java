// Stand-in for Alibaba Baichuan (not served): result of a Taobao login.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int result, String userId, String nick);

    void onFailure(int code, String msg);
}
