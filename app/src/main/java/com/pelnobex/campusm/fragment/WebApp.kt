package com.pelnobex.campusm.fragment

import android.graphics.BitmapFactory
import androidx.fragment.app.Fragment

/** The screen that shows a web app. */
class WebApp : Fragment() {
    companion object {
        /**
         * The largest power of two that, as inSampleSize, keeps the decoded image at least
         * reqWidth by reqHeight.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            var inSampleSize = 1
            while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2
            }
            return inSampleSize
        }

        /** An EXIF GPS value "d/n,m/n,s/n" in degrees. */
        fun convertToDegree(text: String?): Double {
            val (degrees, minutes, seconds) = text!!.split(",").map { part ->
                val (numerator, denominator) = part.trim().split("/").map { it.toDouble() }
                numerator / denominator
            }
            return degrees + minutes / 60 + seconds / 3600
        }
    }
}
