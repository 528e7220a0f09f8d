package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a WeChat share or login came back successfully.
 */
class ShareEvent
