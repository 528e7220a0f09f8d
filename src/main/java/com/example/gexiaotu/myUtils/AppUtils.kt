package com.example.gexiaotu.myUtils

import java.io.File

/**
 * Process helpers.
 */
object AppUtils {

    /**
     * Name of the process with the given pid, read from /proc/<pid>/cmdline (the name ends at the
     * first NUL byte). Returns null when the file cannot be read or holds no name.
     */
    fun getProcessName(pid: Int): String? {
        return try {
            val bytes = File("/proc/$pid/cmdline").readBytes()
            var end = bytes.indexOf(0.toByte())
            if (end < 0) end = bytes.size
            val name = String(bytes, 0, end, Charsets.UTF_8).trim()
            if (name.isEmpty()) null else name
        } catch (e: Exception) {
            null
        }
    }
}
