/*
 * Holds a single keyword, shared by the search history and hot search lists.
 */
package com.example.gexiaotu.model

/**
 * 搜索记录/热搜关键词
 */
class SelectModel {
    var keyword: String? = null
}
