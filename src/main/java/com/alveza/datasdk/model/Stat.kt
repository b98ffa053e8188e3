/*
 * Holds three integer totals, each zero until set.
 */
package com.alveza.datasdk.model

data class Stat (
        var hall_total:Int = 0,
        var table_total:Int = 0,
        var yuan_total:Int = 0
)
