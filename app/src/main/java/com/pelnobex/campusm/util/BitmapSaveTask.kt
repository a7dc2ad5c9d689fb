package com.pelnobex.campusm.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.pelnobex.campusm.`object`.HttpClientGenerator
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class BitmapSaveTask(
    val saveToGallery: String?,
    val context: Context,
    val format: Bitmap.CompressFormat,
    val bitmap: Bitmap,
    val quality: Int,
    val uri: Uri
) : Runnable {

    override fun run() {
        // Any value containing "yes" turns on saving, e.g. "yes" or "always-yes".
        if (saveToGallery != null && saveToGallery.contains("yes")) {
            var outFile: FileOutputStream
            try {
                // The file name is fixed per app name and format, so each save overwrites the last
                // cached copy.
                val filePath = (
                        Utils.GetFileCacheDir(
                            context,
                            "cmImageCacheDir"
                        ).absolutePath
                                + "/" + HttpClientGenerator.app.appName + "picture." + format.name
                        )
                outFile = FileOutputStream(filePath)
                outFile.use {
                    bitmap.compress(format, quality, outFile)
                    outFile.flush()
                }

                // Add to gallery of images
                MediaStore.Images.Media.insertImage(
                    context.contentResolver,
                    filePath,
                    HttpClientGenerator.app.appName + "_picture_" + System.currentTimeMillis(),
                    "Screenshot of the " + HttpClientGenerator.app.appName + " app."
                )
            } catch (e: FileNotFoundException) {
                // Failures are only printed; the task goes on to delete the source file.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Runs whether or not the gallery save happened, so the file at uri is always removed. The
        // uri is a FileProvider one, whose path is not a file path: its provider deletes the file.
        context.contentResolver.delete(uri, null, null)
    }

}
