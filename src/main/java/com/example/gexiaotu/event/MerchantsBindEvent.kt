package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a merchant code was bound.
 */
class MerchantsBindEvent
