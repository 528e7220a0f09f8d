// Stand-in for Alibaba Baichuan (not served): a trade's result (the app reads nothing from it).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
