/*
 * Holds the usable coupon count as an Int that defaults to 0.
 */
package com.example.gexiaotu.model

/**
 * 下单时可用优惠券数量
 */
class OrderCouponsCountModel {
    var count: Int = 0
}
