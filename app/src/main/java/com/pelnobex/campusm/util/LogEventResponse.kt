/*
 * Holds an event-log reply: success flag, message and optional error text.
 */
package com.pelnobex.campusm.util

data class LogEventResponse(
    val errorMsg: String?,
    val success: Boolean,
    val message: String
)
