/*
 * Immutable wrapper for one date string; as a data class, equality compares that string.
 */
package com.example.gexiaotu.model

data class DateItem(
    val date: String
)
