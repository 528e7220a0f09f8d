/*
 * Holds a nums string, one WuliuBean and a list of LWuliuBean entries, all starting null.
 */
package com.example.gexiaotu.model

class WuliuModel {

    var nums: String? = null
    var wuliu: WuliuBean? = null
    /**
     * LWuliuBean has the same five string fields as WuliuBean, so both read alike.
     */
    var l_wuliu: List<LWuliuBean>? = null

    class WuliuBean{

        var prod_pic: String? = null
        var o_dh: String? = null
        var deliverynames: String? = null
        var status: String? = null // 物流状态
        var time: String? = null // 物流时间
    }

    class LWuliuBean{
        var prod_pic: String? = null
        var o_dh: String? = null
        var deliverynames: String? = null
        var time: String? = null
        var status: String? = null
    }
}
