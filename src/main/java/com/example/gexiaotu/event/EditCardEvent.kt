package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that the user's card was edited.
 */
class EditCardEvent
