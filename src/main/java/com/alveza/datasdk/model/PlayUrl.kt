package com.alveza.datasdk.model

/**
 * A play address of a video and the CDN it comes from.
 */
data class PlayUrl(
        var url: String? = "",
        var source: String? = ""
)
