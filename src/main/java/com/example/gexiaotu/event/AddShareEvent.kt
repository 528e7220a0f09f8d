package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a commission share was added.
 */
class AddShareEvent
