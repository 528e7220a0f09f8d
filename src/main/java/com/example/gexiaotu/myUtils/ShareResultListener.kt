package com.example.gexiaotu.myUtils

/**
 * Receiver of a WeChat share result, handed to WXEntryActivity.setShareResultListener. Results
 * themselves reach the app as ShareEvent, so no result method is called on it.
 */
interface ShareResultListener
