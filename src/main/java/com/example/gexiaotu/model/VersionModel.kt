package com.example.gexiaotu.model

/**
 * 版本检查结果；status 为 1 时提示更新
 */
class VersionModel {
    var status: Int = 0 // 1 有新版本
    var note: String? = null // 更新说明
    var version: String? = null
    var url: String? = null // 下载地址
    var forceUp: String? = null // 1 强制更新
    var otherUrl: String? = null // 备用下载地址
}
