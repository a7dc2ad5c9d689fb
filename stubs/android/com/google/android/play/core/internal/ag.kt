// Stand-in for the logger of Play Core's old library, which no registry here serves.
package com.google.android.play.core.internal

import android.util.Log

/** A logger made with a tag. */
class ag(private val tag: String) {
    /** Formats the message with the args and logs it at debug level. */
    fun d(message: String?, vararg args: Any?): Int = Log.d(tag, String.format(message.toString(), *args))
}
