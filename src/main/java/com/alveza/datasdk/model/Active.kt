package com.alveza.datasdk.model

/**
 * A row of the ranking. mine is 1 on the caller's own row.
 */
data class Active(
        var staff_name: String? = "",
        var avatar: String? = "",
        var num: String? = "",
        var mine: Int = 0
)
