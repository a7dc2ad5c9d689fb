// Stand-in for SQLCipher's cursor: SQLCipher's native library loads only on a device.
package net.sqlcipher

interface Cursor : android.database.Cursor
