/*
 * Holds three account balances, each kept as nullable text.
 */
package com.example.gexiaotu.model

class FinanceModel {
    var balance: String? = null // 余额
    var integration: String? = null // 奖励余额
    var consumervoucher: String? = null // 消费券
}
