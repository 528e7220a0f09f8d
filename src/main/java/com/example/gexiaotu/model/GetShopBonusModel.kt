/*
 * Two nullable text totals; amounts need parsing before any arithmetic.
 */
package com.example.gexiaotu.model

class GetShopBonusModel {


    var total_jf: String? = null
    var acmlt_amount: String? = null // 累计收益
}
