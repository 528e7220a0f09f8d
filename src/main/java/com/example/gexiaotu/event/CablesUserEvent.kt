package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that the web page showing the user's data should reload.
 */
class CablesUserEvent
