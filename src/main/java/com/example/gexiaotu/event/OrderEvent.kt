package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that an order changed (paid, refunded, cancelled or confirmed).
 */
class OrderEvent
