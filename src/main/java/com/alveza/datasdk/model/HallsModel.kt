package com.alveza.datasdk.model

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * The company and its halls; also what HallManager keeps in its preferences, as JSON.
 */
data class HallsModel(
        var hall: ArrayList<HallModel> = ArrayList(),
        var company: CompanyModel = CompanyModel()
) {
    companion object {
        /**
         * Null when json is not a HallsModel.
         */
        @JvmStatic
        fun fromJson(json: String): HallsModel? {
            return try {
                Gson().fromJson(json, HallsModel::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }

        @JvmStatic
        fun toJsonString(halls: HallsModel): String {
            return Gson().toJson(halls)
        }
    }
}
