/*
 * Holds an electronic business card: contact text, two photo sources, template and background
 * numbers, per-item view switches, share data and the viewer avatars.
 */
package com.example.gexiaotu.model

/**
 * 电子名片信息
 */
class UserCardInfoModel {
    var name: String? = null
    var phone: String? = null
    var job_title: String? = null
    var company: String? = null
    var address: String? = null
    var introduction: String? = null
    var headimgurl: String? = null // 微信头像
    var profile_picture: String? = null // 上传的照片（模板 3 使用）
    var background_picture: String? = null
    var background: Int = 0
    var template: Int = 0 // 名片模板 1-5

    // 各项显示开关：0 不显示，其他 显示
    var headimg_view: Int = 0
    /**
     * Every view switch, this one included, defaults to 0, so an omitted switch means hidden.
     */
    var name_view: Int = 0
    var phone_view: Int = 0
    var job_view: Int = 0
    var company_view: Int = 0
    var address_view: Int = 0

    var share_url: String? = null
    var share_title: String? = null
    var page_view: String? = null // 浏览人数
    var headimgs: List<HeadimgsBean>? = null // 看过的人的头像

    class HeadimgsBean {
        var headimgurl: String? = null
    }
}
