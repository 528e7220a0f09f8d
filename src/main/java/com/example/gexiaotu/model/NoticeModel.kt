/*
 * Holds one document with its title, summary, HTML body, date and a text read flag.
 */
package com.example.gexiaotu.model

/**
 * 公告/消息/规则文档
 */
class NoticeModel {
    var doc_id: String? = null
    var title: String? = null
    var describe: String? = null
    var contents: String? = null // html
    var createdate: String? = null
    var is_read: String? = null // 1 已读
}
