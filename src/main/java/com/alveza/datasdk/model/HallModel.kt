package com.alveza.datasdk.model

import java.io.Serializable

/**
 * A banquet hall of the company.
 */
data class HallModel(
        var id: Int = 0,
        var name: String = ""
) : Serializable
