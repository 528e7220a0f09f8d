// Stand-in for Alibaba Baichuan (not served): how a Taobao page would be shown (nothing is set).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
}
