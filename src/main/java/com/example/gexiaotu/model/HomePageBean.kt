package com.example.gexiaotu.model

/**
 * One tool entry of the home page: icon, label, id and the icon used for approved shops.
 */
class HomePageBean(
    var image: Int,
    var content: String?,
    var id: String?,
    var newImage: Int
)
