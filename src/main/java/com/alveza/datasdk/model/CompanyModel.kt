/*
 * The company inside HallsModel; its name defaults to empty.
 */
package com.alveza.datasdk.model

data class CompanyModel(var name: String = "")
