/*
 * A dining standard, with a lookup of its name by id.
 */
package com.alveza.datasdk.model

import java.io.Serializable

/**
 * A dining standard.
 */
data class PackageModel(
        var id: Int = 0,
        var name: String = ""
) : Serializable {
    companion object {
        @JvmStatic
        fun getPackageName(packageId: Int?, packages: List<PackageModel>?): String? {
            // Null for a null list, a null id or no match.
            return packages?.firstOrNull { it.id == packageId }?.name
        }
    }
}
