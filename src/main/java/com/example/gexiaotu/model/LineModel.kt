package com.example.gexiaotu.model

/**
 * One point of the amount chart; amount is text that must convert to a number.
 */
class LineModel {
    var date: String? = null
    var amount: String? = null
}
