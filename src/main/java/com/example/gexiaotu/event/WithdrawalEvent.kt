package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a withdrawal was requested.
 */
class WithdrawalEvent
