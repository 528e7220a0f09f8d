package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a refund was requested.
 */
class RefundEvent
