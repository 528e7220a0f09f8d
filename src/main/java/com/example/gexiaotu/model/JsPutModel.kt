package com.example.gexiaotu.model

/**
 * JSON handed over by the web page's toCables call; no field of it is read yet.
 */
class JsPutModel
