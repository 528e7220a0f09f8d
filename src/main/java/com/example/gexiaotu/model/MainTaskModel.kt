/*
 * Holds the task progress percent, own points and account total as text.
 */
package com.example.gexiaotu.model

/**
 * 首页/我的 补贴任务进度
 */
class MainTaskModel {
    var percent: String? = null
    var my_jf: String? = null
    var account_total: String? = null
}
