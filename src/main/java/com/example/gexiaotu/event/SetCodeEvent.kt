package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a code was set or changed.
 */
class SetCodeEvent
