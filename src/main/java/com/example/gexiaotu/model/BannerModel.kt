/*
 * Holds one banner entry, which carries just its picture address.
 */
package com.example.gexiaotu.model

class BannerModel {
    var ad_pic: String? = null // 图片地址
}
