/*
 * Immutable value holding a city string and a code string.
 */
package com.example.gexiaotu.event

data class UpdateCityEvent(
    val city: String,
    val code: String
)
