package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a saved entry was added.
 */
class SaveAddEvent
