/*
 * Schedule answer: schedule rows and the staff list, each possibly null.
 */
package com.alveza.datasdk.model

data class ScheduleResponse(
        var orders: ArrayList<ScheduleModel>? = null,
        var staff: ArrayList<StaffModel>? = null
)
