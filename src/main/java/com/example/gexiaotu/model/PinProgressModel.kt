/*
 * The two counts are Ints that default to 0, not null. The avatar list may still be null.
 */
package com.example.gexiaotu.model

/**
 * 拼团商品当前的成团进度
 */
class PinProgressModel {
    var gid: String? = null
    var userIngCount: Int = 0 // 正在拼团的人数
    var totalCount: Int = 0 // 成团人数
    var userIngImgs: List<String>? = null
}
