package com.example.gexiaotu.model

/**
 * 物流信息（快递单号、快递公司、轨迹列表）。
 * Not the same class as ShopOrderDetailModel.WuliuBean or WuliuModel.WuliuBean.
 */
class WuliuBean {
    var number: String? = null // 快递单号
    var expName: String? = null // 快递公司
    var expPhone: String? = null
    var deliverynames: String? = null // 物流状态
    var list: List<ListBean> = ArrayList() // 物流轨迹，最新的在前

    class ListBean {
        var time: String? = null
        var status: String? = null
    }
}
