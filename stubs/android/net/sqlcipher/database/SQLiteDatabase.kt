// Stand-in for SQLCipher's database: its native library loads only on a device, so this hands on
// to Android's own SQLite, with no encryption.
package net.sqlcipher.database

import android.database.CursorWrapper
import net.sqlcipher.Cursor

class SQLiteDatabase private constructor(private val database: android.database.sqlite.SQLiteDatabase) {

    fun execSQL(sql: String) = database.execSQL(sql)

    fun rawQuery(sql: String, selectionArgs: Array<String>?): Cursor =
        SQLiteCursor(database.rawQuery(sql, selectionArgs))

    fun close() = database.close()

    private class SQLiteCursor(cursor: android.database.Cursor) : CursorWrapper(cursor), Cursor

    companion object {
        /** Opens the database file at path, creating it when missing; the password is not used. */
        @JvmStatic
        fun openOrCreateDatabase(path: String, password: String?): SQLiteDatabase =
            SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null))
    }
}
