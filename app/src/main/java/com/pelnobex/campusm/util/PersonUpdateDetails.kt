/*
 * Fields to change on a person; null or empty means leave unchanged.
 */
package com.pelnobex.campusm.util

data class PersonUpdateDetails(
    val newPassword: String?,
    val emailAddress: String?,
    val firstName: String?,
    val surname: String?
)
