package com.alveza.datasdk.model

/**
 * What the booking form needs for one hall and room type.
 */
data class ReadyResponse(
        var staff: ArrayList<StaffModel>? = null,
        var hall: ArrayList<HallModel>? = null,
        var current: ReadyCurrentModel? = null
)
