package com.pelnobex.campusm.util

import android.content.Context
import java.io.File

object Utils {
    /** The folder of that name in the app's cache dir, made when missing. */
    fun GetFileCacheDir(context: Context, name: String): File =
        File(context.cacheDir, name).apply { mkdirs() }

    /** The text escaped to stand inside a JSON string. */
    fun stringEncodedJson(text: String): String {
        val quoted = com.google.gson.JsonPrimitive(text).toString()
        return quoted.substring(1, quoted.length - 1)
    }
}
