/*
 * Holds the result of sending a red packet: order number, type code, amount, count, expiry, and
 * the share image, link and title.
 */
package com.example.gexiaotu.model

/**
 * 发出的红包（发红包结果及分享信息）
 */
class RedPacketModel {
    var r_o_dh: String? = null // 红包单号
    var r_type: String? = null // 1 普通 2 拼手气 3 专属
    var r_amount: String? = null
    var r_number: String? = null
    var receiver_name: String? = null
    var expireTime: String? = null
    var share_img: String? = null
    var share_url: String? = null
    var share_title: String? = null
}
