/*
 * Shows a popup of three NumberPickers for choosing province, city and district from a Province
 * tree. Each wheel's list depends on the one above: a province change refills the city wheel,
 * which in turn refills the district wheel, and every refill goes back to the first entry. A
 * wheel's value is used directly as an index into provinces or their children, and confirming
 * passes the chosen names and codes to SelectPopListener.
 */
package com.example.gexiaotu.viewone

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.model.Province

/**
 * Bottom popup with three wheels (province, city, district) over the area tree read from
 * china.json. Confirming reports the three names and their codes; cancelling just closes.
 */
class SelectPopWindow(
    context: Context,
    private val listener: SelectPopListener,
    private val provinces: List<Province>
) : PopupWindow(context) {

    interface SelectPopListener {
        fun doResult(
            provice: String?, city: String?, area: String?,
            mCurrentProviceNameID: String?, mCurrentCityNameID: String?, mCurrentAreaNameID: String?
        )
    }

    private val npProvince: NumberPicker
    private val npCity: NumberPicker
    private val npArea: NumberPicker

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_select_area, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable with a background set, so the back key and touches outside close the popup.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))

        npProvince = view.findViewById(R.id.np_province)
        npCity = view.findViewById(R.id.np_city)
        npArea = view.findViewById(R.id.np_area)
        listOf(npProvince, npCity, npArea).forEach {
            // Keeps the pickers' inner edit fields from taking focus, so the wheels can't be typed
            // into and no keyboard appears.
            it.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            it.wrapSelectorWheel = false
        }

        setValues(npProvince, provinces.map { it.name.orEmpty() })
        npProvince.setOnValueChangedListener { _, _, _ -> fillCities() }
        npCity.setOnValueChangedListener { _, _, _ -> fillAreas() }
        // Fills the city and district wheels for the first province before the popup is shown.
        fillCities()

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // getOrNull covers an empty level: its blank entry at index 0 finds no item, and the
            // listener gets null for that name and code.
            val province = provinces.getOrNull(npProvince.value)
            val city = currentCities().getOrNull(npCity.value)
            val area = currentAreas().getOrNull(npArea.value)
            listener.doResult(
                province?.name, city?.name, area?.name,
                province?.code, city?.code, area?.code
            )
            dismiss()
        }
    }

    private fun currentCities(): List<Province.City> =
        provinces.getOrNull(npProvince.value)?.children ?: emptyList()

    private fun currentAreas(): List<Province.Area> =
        currentCities().getOrNull(npCity.value)?.children ?: emptyList()

    private fun fillCities() {
        setValues(npCity, currentCities().map { it.name.orEmpty() })
        fillAreas()
    }

    private fun fillAreas() {
        setValues(npArea, currentAreas().map { it.name.orEmpty() })
    }

    /** An empty list shows a single blank entry, so the wheel never has zero values. */
    private fun setValues(picker: NumberPicker, names: List<String>) {
        val values = if (names.isEmpty()) arrayOf("") else names.toTypedArray()
        // Values must be cleared before maxValue shrinks below the old array's size.
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = values.size - 1
        picker.displayedValues = values
        // Back to the first entry, so an index left from the previous list never points past the
        // end of the new one.
        picker.value = 0
    }
}
