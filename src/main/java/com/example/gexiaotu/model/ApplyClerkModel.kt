/*
 * Holds a clerk application state and its task list; the state and each task's completion flag are
 * string codes, compared as text.
 */
package com.example.gexiaotu.model

class ApplyClerkModel {
    var apply_state: String? = null // "0" 未申请, "1" 已申请, "3" 重新申请
    var salesInfo: List<SalesInfoBean>? = null // 任务列表

    class SalesInfoBean {
        var title: String? = null
        var note: String? = null
        var complete: String? = null // "1" 已完成
        var imgUrl: String? = null
    }
}
