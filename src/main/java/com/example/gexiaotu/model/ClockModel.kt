/*
 * Holds the clock-in head count as text rather than a number.
 */
package com.example.gexiaotu.model

class ClockModel {
    var clockInCount: String? = null // 打卡人数
}
