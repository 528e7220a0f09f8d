/*
 * Forms a three-level region tree: a Province holds City children, and each City holds Area
 * leaves. Any children list may be null.
 */
package com.example.gexiaotu.model

/**
 * 省市区三级地区树（assets 中 china.json 的一项）
 */
class Province {
    var name: String? = null
    var code: String? = null
    var children: List<City>? = null

    class City {
        var name: String? = null
        var code: String? = null
        var children: List<Area>? = null
    }

    class Area {
        var name: String? = null
        var code: String? = null
    }
}
