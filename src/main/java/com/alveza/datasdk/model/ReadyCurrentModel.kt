package com.alveza.datasdk.model

/**
 * The room type in use for a new booking, its room types and dining standards, and the table
 * limit.
 */
data class ReadyCurrentModel(
        var act_id: Int = 0,
        var table_max: Int = 0,
        var act: ArrayList<ActModel>? = null,
        var packages: ArrayList<PackageModel>? = null
)
