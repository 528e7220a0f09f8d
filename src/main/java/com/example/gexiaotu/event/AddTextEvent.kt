/*
 * Immutable value pairing a text string with an integer position.
 */
package com.example.gexiaotu.event

data class AddTextEvent(
    val string: String,
    val position: Int
)
