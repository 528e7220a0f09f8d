/*
 * Pairs an ImageView and TextView with a fixed amount and string.
 */
package com.example.gexiaotu.model

import android.widget.ImageView
import android.widget.TextView

class SwitchTextViewAmount(
    val switch: ImageView,
    val textView: TextView,
    val amount: Double,
    val str: String
)
