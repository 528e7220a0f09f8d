package com.example.gexiaotu.model

/**
 * One visitor of the business card.
 */
class CardLookModel {
    var name: String? = null
    var create_time: String? = null
    var headimgurl: String? = null
}
