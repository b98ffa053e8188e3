/*
 * Holds one nullable session id string, empty unless given.
 */
package com.alveza.datasdk.model

data class VscodeModel (var sessionid:String? = "")
