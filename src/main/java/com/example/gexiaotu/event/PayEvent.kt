package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a payment went through.
 */
class PayEvent
