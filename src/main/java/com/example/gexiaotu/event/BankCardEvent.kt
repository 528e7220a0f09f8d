package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a bank card, Alipay account or shop registration step was completed.
 */
class BankCardEvent
