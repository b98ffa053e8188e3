/*
 * Plain data holder pairing a nullable title and key with an integer type.
 */
package com.alveza.lxy.models

data class PhotoModel(
    var title: String?,
    var key: String?,
    var type: Int
)
