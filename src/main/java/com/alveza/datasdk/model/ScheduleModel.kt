package com.alveza.datasdk.model

/**
 * A row of the schedule and achievement lists. status "0" is a valid order, "-1" a cancelled one;
 * ctime is in epoch seconds.
 */
data class ScheduleModel(
        var id: String = "",
        var ctime: String? = "",
        var hall_name: String? = "",
        var contact: String? = "",
        var act_name: String? = "",
        var phone: String? = "",
        var status: String? = "",
        var start_date: String? = "",
        var start_hour: String? = ""
)
