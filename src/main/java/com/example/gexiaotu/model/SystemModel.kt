/*
 * Holds one system message and carries only its title text.
 */
package com.example.gexiaotu.model

/**
 * 系统消息（首页滚动）
 */
class SystemModel {
    var title: String? = null
}
