package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a delivery address was added or changed.
 */
class AddressEvent
