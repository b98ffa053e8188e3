/*
 * Reserved orders answer: a list of order details, possibly null.
 */
package com.alveza.datasdk.model

data class ReservedInfoData(var list: ArrayList<OrderInfoModel>? = null)
