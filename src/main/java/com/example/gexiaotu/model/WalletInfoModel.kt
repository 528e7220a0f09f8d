/*
 * Holds the balances available at checkout, one nullable text field per source of funds.
 */
package com.example.gexiaotu.model

/**
 * 买单时可用的各项余额
 */
class WalletInfoModel {
    var moneyLeft: String? = null
    var aloneAmount: String? = null // 专享额度
    var giveAmount: String? = null // 赠送额度
    var store_left: String? = null // 充值金
    var shop_voucher: String? = null // 商家代金券，空则不显示
}
