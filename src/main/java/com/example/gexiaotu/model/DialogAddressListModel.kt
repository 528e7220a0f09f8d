package com.example.gexiaotu.model

/**
 * An open city or district; isOpen marks the selected row on screen.
 */
class DialogAddressListModel {
    var areaID: String? = null
    var areaName: String? = null
    var isOpen: Boolean = false

    /** The same flag as isOpen, under the name ChooseCityActivity sets. */
    @set:JvmName("setOpenValue")
    var open: Boolean
        get() = isOpen
        set(value) {
            isOpen = value
        }
}
