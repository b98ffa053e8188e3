package com.alveza.datasdk.model

/**
 * The WeChat share texts of a video; play_share names the mini program page.
 */
data class WXShareModel(
        var share_pic: String? = "",
        var share_title: String? = "",
        var share_url: String? = "",
        var play_share: PlayShare? = null
) {
    data class PlayShare(
            var meta_name: String? = "",
            var page: String? = ""
    )
}
