/*
 * Describes one topic as four nullable strings, each empty by default.
 */
package com.alveza.datasdk.model

data class Topic (
        var tid:String? ="",
        var name:String? = "",
        var pic:String? = "",
        var user_num:String? = "")
