/*
 * Holds one row: a time label and three head counts, as text.
 */
package com.example.gexiaotu.model

/**
 * 客流统计的一行
 */
class PeopleStatsModel {
    var times: String? = null
    var persons: String? = null
    var new_persons: String? = null
    var quantity: String? = null
}
