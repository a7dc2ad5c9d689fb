package com.pelnobex.campusm.util

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface

object CameraImageProcessHelper {
    /** A gallery image's orientation in degrees as MediaStore holds it; 0 when it holds none. */
    fun getOrientation(activity: Activity, uri: Uri?): Int {
        if (uri == null) return 0
        val cursor = try {
            activity.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.ORIENTATION), null, null, null)
        } catch (e: Exception) {
            null
        } ?: return 0
        return cursor.use { if (it.moveToFirst() && it.columnCount > 0) it.getInt(0) else 0 }
    }

    /**
     * The photo's EXIF orientation in degrees, read through the URI: the path of a FileProvider URI
     * is not a file path.
     */
    fun getCameraPhotoOrientation(activity: Activity, uri: Uri?, path: String?): Int {
        if (uri == null) return 0
        return try {
            activity.contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        } catch (e: Exception) {
            0
        }
    }
}
