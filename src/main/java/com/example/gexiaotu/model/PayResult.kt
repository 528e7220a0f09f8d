/*
 * Reads the result map from the Alipay SDK into three strings, each left empty when its key is
 * missing or maps to null. Keys other than those three match no branch and are ignored, and a null
 * map leaves all three empty.
 */
package com.example.gexiaotu.model

import android.text.TextUtils

/**
 * 支付宝 PayTask.payV2 返回结果的包装：从结果 Map 中取 resultStatus、result、memo。
 * resultStatus 9000 为成功，6001 为用户取消。
 */
class PayResult(rawResult: Map<out String?, String?>?) {

    private var resultStatusValue: String = ""

    /**
     * 同步返回需要验证的信息
     */
    var result: String = ""
        private set

    var memo: String = ""
        private set

    /**
     * The JVM getter is renamed because getResultStatus() below would otherwise clash with the
     * property's default getter name.
     */
    @get:JvmName("resultStatusValue")
    val resultStatus: String
        get() = resultStatusValue

    init {
        if (rawResult != null) {
            for (key in rawResult.keys) {
                when {
                    TextUtils.equals(key, "resultStatus") -> resultStatusValue = rawResult[key] ?: ""
                    TextUtils.equals(key, "result") -> result = rawResult[key] ?: ""
                    TextUtils.equals(key, "memo") -> memo = rawResult[key] ?: ""
                }
            }
        }
    }

    fun getResultStatus(): String = resultStatusValue

    /**
     * Example: status 9000 with an empty memo and empty result gives
     * resultStatus={9000};memo={};result={}.
     */
    override fun toString(): String {
        return "resultStatus={$resultStatusValue};memo={$memo};result={$result}"
    }
}
