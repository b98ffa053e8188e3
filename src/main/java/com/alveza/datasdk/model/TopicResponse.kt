/*
 * Wraps a list of topics that stays null until assigned.
 */
package com.alveza.datasdk.model

import java.util.ArrayList

data class TopicResponse (
        var topics:ArrayList<Topic>? = null)
