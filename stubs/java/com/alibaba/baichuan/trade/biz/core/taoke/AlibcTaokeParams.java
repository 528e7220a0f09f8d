// Stand-in for Alibaba Baichuan (not served): Taobao affiliate ids passed with a page request
// (nothing reads them, as no page is opened).
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {
    public AlibcTaokeParams(String pid, String unionId, String subPid) {
    }
}
