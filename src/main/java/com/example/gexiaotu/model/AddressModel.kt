/*
 * Holds one address as mutable fields, each a nullable String that starts at null; implementing
 * Serializable lets the whole object go through Java serialization.
 */
package com.example.gexiaotu.model

import java.io.Serializable

class AddressModel:Serializable {
    var id: String? = null
    var u_id: String? = null // 用户id
    var u_sj: String? = null //手机号
    var u_name: String? = null//姓名
    var u_addrPro: String? = null // 省
    var u_addrCity: String? = null // 市
    var u_addrCounty: String? = null // 区
    /**
     * Coordinates are kept as text, so any numeric use needs parsing that can fail on null or
     * malformed values.
     */
    var longitude: String? = null // 经度
    var latitude: String? = null// 纬度
    var house_no: String? = null // 门牌号
    var u_addrTown: String? = null
    var u_dz: String? = null // 完整地址
    var cityname: String? = null
    var u_fig: String? = null // 是否默认
    var areaName: String? = null
    var u_dz_cut: String? = null // 截取地址
}
