package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that the user's identity was authenticated.
 */
class AuthEvent
