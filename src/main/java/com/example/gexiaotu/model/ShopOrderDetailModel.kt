/*
 * Holds the details of one shop order as mutable fields: order-level strings such as totals,
 * status and address, plus nested beans for the shop, each ordered item, refund data and a
 * WuliuBean with its own time/status entries. Every property starts as null or zero, so readers
 * must null-check before use.
 */
package com.example.gexiaotu.model

/**
 * 商品订单详情
 */
class ShopOrderDetailModel {

    var refund_flag: String? = null

    var m_shop :MShopBean? = null

    /**
     * May stay null or arrive empty; each UserOrderBean carries one item's own name, price, count
     * and picture.
     */
    var user_order :List<UserOrderBean>? = null
    var wuliu :WuliuBean? = null

    var m_refundInfo :MRefundInfoBean? = null


    var prod_numb: String? = null
    var yh_amount: String? = null
    var total_pay: String? = null
    /**
     * Defaults to 0, so an unset value cannot be told apart from an explicit 0.
     */
    var sendType: Int = 0


    var sh_name: String? = null
    var sh_sj: String? = null
    var sh_addr: String? = null

    var o_dh: String? = null
    var start_date: String? = null
    var pay_type: String? = null

    var bank_pay: String? = null
    var o_zt: String? = null
    var zt_name: String? = null
    var zt_desc: String? = null

    var o_yf: String? = null
    var o_id: String? = null

    class MShopBean{
        var shopName: String? = null
        var address : String? = null
        var s_id: Int = 0
    }

    class UserOrderBean{
        var id: String? = null
        var prod_name: String? = null
        var prod_mony: String? = null
        var prod_numb: String? = null
        var p_id: String? = null
        var prod_pic: String? = null
    }
    class MRefundInfoBean{
        var r_Money: String? = null
        var r_reason: String? = null
        var r_text: String? = null
        var create_time: String? = null
        /**
         * Null and an empty list are distinct states; callers should handle both.
         */
        var imgList: List<String>? = null
    }

    class WuliuBean{
        var number: String? = null
        var expPhone: String? = null
        var expName: String? = null
        var deliverynames: String? = null
        var deliverystatus: String? = null
        /**
         * Entries keep the order they were set in; nothing here sorts them by time.
         */
        var list: List<ListBean>? = null
        class ListBean{
            var time: String? = null
            var status: String? = null
        }
    }
}
