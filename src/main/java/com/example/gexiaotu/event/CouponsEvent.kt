package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a coupon was added.
 */
class CouponsEvent
