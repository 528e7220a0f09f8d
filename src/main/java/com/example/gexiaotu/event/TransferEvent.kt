package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that a quota transfer was made.
 */
class TransferEvent
