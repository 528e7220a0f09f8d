/*
 * Holds the full shop profile used across the onboarding and edit steps, grouped into basic info,
 * qualification images and settlement account data. Every field is nullable text except the
 * l_shop_pic list.
 */
package com.example.gexiaotu.model

/**
 * 店铺资料（入驻/编辑店铺的各步）
 */
class ShopDetailModel {
    var id: String? = null
    // 基本信息
    var linkname: String? = null
    var telephone: String? = null
    var shop_name: String? = null
    var cityname: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var address: String? = null
    /**
     * The coordinates arrive as text and must be parsed before any numeric use.
     */
    var latitude: String? = null
    var longitude: String? = null
    var open_time: String? = null
    var close_time: String? = null
    var subsidy_rate: String? = null
    var shopAbout: String? = null
    var shop_class: String? = null
    var shop_logo: String? = null
    /**
     * These are five fixed picture slots rather than a list, so code that fills or reads them has
     * to handle each slot by name.
     */
    var shop_pic1: String? = null
    var shop_pic2: String? = null
    var shop_pic3: String? = null
    var shop_pic4: String? = null
    var shop_pic5: String? = null
    // 资质
    var companyType: String? = null // 1 企业
    var license_img: String? = null
    var cardPersonImg: String? = null
    var cardNationalImg: String? = null
    var headImg: String? = null
    var cashierImg: String? = null
    var accOpenImg: String? = null
    var l_shop_pic: List<String>? = null // 实拍图
    // 结算信息
    var cardFrontImg: String? = null
    var cardBackImg: String? = null
    var realName: String? = null
    var phone: String? = null
    var bankNo: String? = null
    var bankName: String? = null
    var openBankName: String? = null
}
