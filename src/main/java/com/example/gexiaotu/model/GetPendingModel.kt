/*
 * Wraps the pending-order count in a nested bean, which may be null.
 */
package com.example.gexiaotu.model

class GetPendingModel {
    var m_PendingOrder: MPendingOrderBean? = null

    class MPendingOrderBean {
        var pending_orders: String? = null // 待处理订单数
    }
}
