package com.alveza.datasdk.model

import java.io.Serializable

/**
 * A room type. ranged 1: booked over a range of days, counted in people rather than tables.
 */
data class ActModel(
        var id: Int = 0,
        var name: String = "",
        var ranged: Int = 0
) : Serializable {
    companion object {
        /**
         * The position of the act with actId in acts, or -1.
         */
        @JvmStatic
        fun getActIndex(actId: Int?, acts: List<ActModel>?): Int {
            return acts?.indexOfFirst { it.id == actId } ?: -1
        }

        @JvmStatic
        fun getActName(actId: Int?, acts: List<ActModel>?): String? {
            return acts?.firstOrNull { it.id == actId }?.name
        }

        /**
         * 0 when acts has no act with actId.
         */
        @JvmStatic
        fun getActRanged(actId: Int?, acts: List<ActModel>?): Int {
            return acts?.firstOrNull { it.id == actId }?.ranged ?: 0
        }
    }
}
