package com.example.gexiaotu.myUtils

/**
 * String checks.
 */
object StringUtil {

    /**
     * True for null, "", text of spaces only, and the literal "null" (what a missing value turns
     * into after toString or in some server answers).
     */
    fun isEmpty(text: String?): Boolean {
        if (text == null) return true
        val trimmed = text.trim()
        return trimmed.isEmpty() || trimmed == "null"
    }
}
