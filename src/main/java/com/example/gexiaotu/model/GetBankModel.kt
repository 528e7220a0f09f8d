package com.example.gexiaotu.model

/**
 * Bank card OCR result.
 */
class GetBankModel {
    var bank: String? = null // 银行名称
    var number: String? = null // 卡号
}
