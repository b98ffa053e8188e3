package com.alveza.datasdk.model

/**
 * The bookings of one hall in one month.
 */
data class Calendar(var orders: ArrayList<OrderModel> = ArrayList())
