package com.pelnobex.campusm.util

import android.graphics.Bitmap

/** A decoded (resampled) bitmap and the size of the image it came from. */
data class DecodeBitmapData(val decodeImage: Bitmap?, val originWidth: Int, val originHeight: Int)
