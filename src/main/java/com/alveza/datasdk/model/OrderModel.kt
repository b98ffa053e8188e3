package com.alveza.datasdk.model

/**
 * A booking as the calendar shows it. Hours are "morn"/"after" or "noon"/"even"; a yuan of "" or
 * "0" marks a reservation.
 */
data class OrderModel(
        var id: String? = "",
        var start_day: String? = "",
        var end_day: String? = "",
        var start_hour: String? = "",
        var end_hour: String? = "",
        var yuan: String? = ""
)
