package com.example.gexiaotu.myUtils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Date text from the server to milliseconds.
 */
object DateUtil {

    /** Formats tried in turn; the first one that reads the whole text wins. */
    private val PATTERNS = arrayOf(
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy/MM/dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy/MM/dd HH:mm",
        "yyyy-MM-dd",
        "yyyy/MM/dd"
    )

    /**
     * Parses a local date-time such as "2024-05-01 18:30:00" (also with '/' or a 'T', without
     * seconds, or a date alone, and a trailing fraction of seconds is ignored) and returns its epoch
     * milliseconds. Null, empty or unreadable text gives 0, which lies in the past, so callers
     * start no countdown.
     */
    fun parseDateToLong(date: String?): Long {
        if (date.isNullOrBlank()) return 0L
        var text = date.trim()
        val dot = text.indexOf('.')
        if (dot > 0 && text.indexOf(':') in 1 until dot) text = text.substring(0, dot)
        for (pattern in PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.CHINA)
            format.isLenient = false
            val position = ParsePosition(0)
            val parsed = format.parse(text, position)
            if (parsed != null && position.index == text.length) return parsed.time
        }
        return 0L
    }
}
