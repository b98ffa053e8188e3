package com.alveza.datasdk.model

/**
 * Answer of an endpoint that the app declares but does not read.
 */
class GoodVideoModel
