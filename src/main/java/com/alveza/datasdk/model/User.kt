/*
 * Wraps one nullable Account in the staff field, with no default.
 */
package com.alveza.datasdk.model

import com.alveza.common.utils.Account

data class User (var staff:Account?)
