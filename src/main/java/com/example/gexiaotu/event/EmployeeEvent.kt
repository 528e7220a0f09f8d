package com.example.gexiaotu.event

/**
 * Carries no data: posting it tells subscribers that an employee was added or changed.
 */
class EmployeeEvent
