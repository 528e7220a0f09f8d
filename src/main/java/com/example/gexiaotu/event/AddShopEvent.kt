package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a shop was added or its details were saved.
 */
class AddShopEvent
