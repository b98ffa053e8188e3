package com.alveza.lxy.models

import com.alveza.datasdk.model.OrderModel

/**
 *description :预约日期，时间的Model类
 */
data class PeriodModel(
    var morn: Int = 0,//上午
    var after: Int = 0,//下午
    var mornOrderModel: OrderModel? = null,//上午订单
    var afterOrderModel: OrderModel? = null//下午订单

)
