package com.alveza.datasdk.model

import java.io.Serializable

data class StaffModel(
        var id: Int = 0,
        var name: String = ""
) : Serializable {
    companion object {
        /**
         * The name of the staff member with staffId, or null when the list has none.
         */
        @JvmStatic
        fun getStaffName(staffId: Int?, staffs: List<StaffModel>?): String? {
            return staffs?.firstOrNull { it.id == staffId }?.name
        }
    }
}
