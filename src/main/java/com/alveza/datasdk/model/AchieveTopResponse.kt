/*
 * Ranking answer: its list holds one Active per ranked row.
 */
package com.alveza.datasdk.model

data class AchieveTopResponse(var list: ArrayList<Active>? = null)
