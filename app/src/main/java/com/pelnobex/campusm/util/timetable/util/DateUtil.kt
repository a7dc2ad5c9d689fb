package com.pelnobex.campusm.util.timetable.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The forms of the server's date text (xsd:dateTime, with or without zone and milliseconds).
private val serverDatePatterns = listOf(
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
)

/**
 * Reads the server's date text; null for null or unreadable text.
 */
fun convertDateString(text: String?): Date? {
    if (text == null) return null
    for (pattern in serverDatePatterns) {
        try {
            return SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(text)
        } catch (e: ParseException) {
            // try the next form
        }
    }
    return null
}
