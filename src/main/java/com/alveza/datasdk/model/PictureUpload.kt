package com.alveza.datasdk.model

/**
 * An uploaded picture: key for an order picture, avatar for a new avatar.
 */
data class PictureUpload(
        var key: String? = "",
        var avatar: String? = ""
)
