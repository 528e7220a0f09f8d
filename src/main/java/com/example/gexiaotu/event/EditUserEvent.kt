package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that the user's profile was edited.
 */
class EditUserEvent
