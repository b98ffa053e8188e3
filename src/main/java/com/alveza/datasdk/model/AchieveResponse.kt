/*
 * Achievement answer: order rows, the staff list and a Stat summary.
 */
package com.alveza.datasdk.model

data class AchieveResponse(
        var orders: ArrayList<ScheduleModel>? = null,
        var staff: ArrayList<StaffModel>? = null,
        var stat: Stat? = null
)
