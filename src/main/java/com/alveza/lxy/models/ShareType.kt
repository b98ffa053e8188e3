package com.alveza.lxy.models

/**
 * ShareParam parcels these by constant name, so renaming one breaks reading.
 */
enum class ShareType{
    TYPE_WECHAT,//微信
    TYPE_WECHAT_FRIEND,//朋友圈
    TYPE_QQ,//QQ
    TYPE_QQ_ZONE,//QQ空间
}
