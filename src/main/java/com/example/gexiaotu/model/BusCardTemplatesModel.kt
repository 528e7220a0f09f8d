package com.example.gexiaotu.model

/**
 * A business card template or background; isOpen marks the selected one on screen.
 */
class BusCardTemplatesModel {
    var id: String? = null
    var template_pic: String? = null // 模板图片
    var background_pic: String? = null // 背景图片
    var isOpen: Boolean = false
}
