/*
 * Wraps android.util.Log; getMethodTag joins tag and method with a dot, so "Main" and "run" give
 * "Main.run".
 */
package com.pelnobex.campusm

import android.util.Log

/**
 * The app's logging, through android.util.Log.
 */
object Dbg {
    fun getMethodTag(tag: String?, method: String?): String = "$tag.$method"

    fun d(tag: String?, msg: String?) {
        // A null msg is logged as the text "null".
        Log.d(tag, msg.toString())
    }

    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    fun e(tag: String?, msg: String?, throwable: Throwable?) {
        Log.e(tag, msg, throwable)
    }
}
