package com.pelnobex.campusm.util

import android.content.Context
import com.pelnobex.campusm.`object`.HttpClientGenerator

/**
 * Reads the app's SQLite database.
 */
object DataHelper {
    const val DATABASE_NAME = "cmDatabase.db"

    /** The string the app's database holds for that text, or the text itself when it holds none. */
    fun getDatabaseString(text: String?): String? {
        if (text == null) return null
        HttpClientGenerator.app.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS strings (text TEXT PRIMARY KEY, value TEXT)")
            db.rawQuery("SELECT value FROM strings WHERE text = ?", arrayOf(text)).use { cursor ->
                return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else text
            }
        }
    }
}
