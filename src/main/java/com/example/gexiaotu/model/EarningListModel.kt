package com.example.gexiaotu.model

/**
 * One month of earnings: the team's and one's own amount.
 */
class EarningListModel {
    var months: String? = null
    var amount_team: String? = null
    var amount_my: String? = null
}
