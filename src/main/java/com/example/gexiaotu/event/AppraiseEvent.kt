package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that an order was appraised.
 */
class AppraiseEvent
