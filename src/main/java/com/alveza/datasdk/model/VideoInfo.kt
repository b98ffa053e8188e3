/*
 * Carries one video's details as seven nullable strings, all null until assigned.
 */
package com.alveza.datasdk.model

import java.io.Serializable

/**
 * Serializable lets Java serialization write and read whole instances.
 */
class VideoInfo : Serializable {
    var vid: String? = null
    var pic: String? = null
    var avatar: String? = null
    var uid: String? = null
    var nickname: String? = null
    var hits: String? = null
    var description: String? = null
}
