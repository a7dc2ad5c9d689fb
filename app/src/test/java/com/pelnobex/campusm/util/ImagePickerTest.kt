/*
 * Tests ImagePickerUtil end to end: a JPEG with EXIF data is written, handed in as a gallery or
 * camera result with a parameter bundle, and the JavaScript passed to the callback is parsed back
 * into the answer object. answer checks that the reported format and size match the Base64 image
 * it carries, and assertPhotoMeta checks that position and time carry over from the EXIF data. The
 * camera test swaps in ShadowGallery to see what is saved to the gallery, and the crop test drives
 * the crop screen's done button.
 */
package com.pelnobex.campusm.util

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.widget.Button
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelnobex.campusm.activity.FragmentHolder
import com.pelnobex.campusm.tctc.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.OutputStream

@RunWith(RobolectricTestRunner::class)
class ImagePickerTest {
    private val holder = Robolectric.buildActivity(FragmentHolder::class.java).setup().get()

    /** A 200x100 JPEG with EXIF GPS (40.05 N, 10.05 W), date and orientation. */
    private fun writePhoto(out: OutputStream, file: File, orientation: Int) {
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // The stream is closed before ExifInterface opens the file, so the JPEG is complete when
        // the attributes are written into it.
        out.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file).apply {
            // EXIF stores degrees, minutes and seconds as rationals: 40 + 3/60 = 40.05.
            setAttribute(ExifInterface.TAG_GPS_LATITUDE, "40/1,3/1,0/1")
            setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N")
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "10/1,3/1,0/1")
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W")
            setAttribute(ExifInterface.TAG_DATETIME, "2024:05:01 14:30:00")
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
    }

    private fun params(vararg pairs: Pair<String, String?>) = Bundle().apply {
        // Every bundle names the callback cb, which is why answer expects the script to start with
        // cb(.
        putString("_cb", "cb")
        // A null value is still put, so a key can be present with no value.
        pairs.forEach { (key, value) -> putString(key, value) }
    }

    private fun pick(file: File, params: Bundle): String? {
        var result: String? = null
        // The third argument is true for a gallery pick, whose file comes as the intent's data;
        // the result is read as soon as the call returns.
        ImagePickerUtil.onImagePickerResult(holder, Intent().setData(Uri.fromFile(file)).putExtra("image_param_bundle", params), true) { result = it }
        return result
    }

    /** The object the web view's callback gets, checked against the image it carries. */
    private fun answer(javascript: String?, format: String, width: Int, height: Int): JsonObject {
        val prefix = "javascript:cb(\"complete\","
        assertTrue(javascript!!.startsWith(prefix))
        // Dropping the prefix and the closing bracket leaves the answer's JSON object.
        val answer = JsonParser.parseString(javascript.removePrefix(prefix).removeSuffix(")")).asJsonObject
        assertEquals(format, answer["format"].asString)
        assertEquals(listOf(width, height), listOf(answer["width"].asInt, answer["height"].asInt))
        val bytes = Base64.decode(answer["imageData"].asString, Base64.DEFAULT)
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Decoding the image catches a reported size that differs from the pixels sent.
        assertEquals(listOf(width, height), listOf(image.width, image.height))
        return answer
    }

    private fun assertPhotoMeta(meta: JsonObject) {
        assertEquals(40.05, meta["lat"].asDouble, 1e-9)
        // The W reference makes the longitude negative.
        assertEquals(-10.05, meta["long"].asDouble, 1e-9)
        // The EXIF date string is passed on as written, not converted.
        assertEquals("2024:05:01 14:30:00", meta["datetime"].asString)
    }

    @Test
    fun galleryPickAnswersForEachSizing() {
        val file = File(holder.cacheDir, "pick.jpg")
        writePhoto(file.outputStream(), file, ExifInterface.ORIENTATION_NORMAL)
        // contain fits the 200x100 photo in 100x100 and keeps its 2:1 ratio: a scale of 0.5 gives
        // 100x50.
        val contained = answer(pick(file, params("_sizing" to "contain", "_format" to "png", "_width" to "100", "_height" to "100")), "png", 100, 50)
        assertPhotoMeta(contained["meta"].asJsonObject)
        // A px suffix on a dimension gives the same result as the bare number, and with no _format
        // the answer is jpg.
        answer(pick(file, params("_sizing" to "contain", "_width" to "100", "_height" to "100px")), "jpg", 100, 50)
        // zoom fills the requested box exactly, and jpeg is reported as jpg.
        answer(pick(file, params("_sizing" to "zoom", "_format" to "jpeg", "_quality" to "50", "_width" to "160", "_height" to "40")), "jpg", 160, 40)
        val unsized = answer(pick(file, params("_sizing" to null)), "jpg", 200, 100)
        // With no sizing the original file's bytes are sent unchanged.
        assertArrayEquals(file.readBytes(), Base64.decode(unsized["imageData"].asString, Base64.DEFAULT))
    }

    /** The device's gallery, which Robolectric can't fill from a file: records what is put in it. */
    @Implements(MediaStore.Images.Media::class)
    class ShadowGallery {
        companion object {
            /**
             * Paths gathered across calls; the camera test expects exactly one.
             */
            val inserted = ArrayList<String>()

            @Implementation
            @JvmStatic
            fun insertImage(resolver: ContentResolver, imagePath: String, name: String, description: String): String? {
                inserted.add(imagePath)
                return null
            }
        }
    }

    @Test
    @Config(shadows = [ShadowGallery::class])
    fun cameraPhotoIsTurnedSavedAndDeleted() {
        ImagePickerUtil.startCameraIntent(holder, Bundle())
        val request = shadowOf(holder).nextStartedActivityForResult
        // The camera request goes out with code 30 and writes to the EXTRA_OUTPUT uri.
        assertEquals(30, request.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val uri = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The uri's last segment names the file in the cmCacheFileDir cache directory, which is
        // the photo the picker reads back.
        val photo = File(Utils.GetFileCacheDir(holder, "cmCacheFileDir"), uri.lastPathSegment!!)
        // Rotate-90 orientation means the 200x100 pixels stand as 100x200 once turned.
        writePhoto(holder.contentResolver.openOutputStream(uri)!!, photo, ExifInterface.ORIENTATION_ROTATE_90)

        var result: String? = null
        // The third argument false takes the camera path, with no data uri; _save asks for a copy
        // to be saved.
        ImagePickerUtil.onImagePickerResult(holder, Intent().putExtra("image_param_bundle",
            params("_width" to "100", "_height" to "100", "_save" to "yes")), false) { result = it }
        // Turned to 100x200 and fitted into 100x100, a scale of 0.5 gives 50x100.
        assertPhotoMeta(answer(result, "jpg", 50, 100)["meta"].asJsonObject)
        // The temporary photo may be deleted only after the answer arrives, so the test polls for
        // up to 10 s in 50 ms steps.
        val deadline = System.currentTimeMillis() + 10_000
        while (photo.exists() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertFalse(photo.exists())
        val saved = File(Utils.GetFileCacheDir(holder, "cmImageCacheDir"), "Campuspicture.JPEG")
        // The saved copy, under a fixed name in cmImageCacheDir, is the turned and scaled image.
        assertEquals(listOf(saved.path), ShadowGallery.inserted)
        assertEquals(listOf(50, 100), BitmapFactory.decodeFile(saved.path).let { listOf(it.width, it.height) })
    }

    @Test
    fun userCropGoesThroughTheCropScreen() {
        val file = File(holder.cacheDir, "crop.jpg")
        writePhoto(file.outputStream(), file, ExifInterface.ORIENTATION_NORMAL)
        // usercrop gives no answer from the pick and opens the crop screen instead; idling the
        // looper lets that screen show.
        assertNull(pick(file, params("_sizing" to "usercrop", "_width" to "120", "_height" to "60")))
        shadowOf(Looper.getMainLooper()).idle()

        var result: String? = null
        // The answer comes through this callback once crop_done is clicked.
        ImagePickerUtil.onImagePickerResult(holder, Intent(), true) { result = it }
        holder.findViewById<Button>(R.id.crop_done)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val answer = JsonParser.parseString(result!!.removePrefix("javascript:cb(\"complete\",").removeSuffix(")")).asJsonObject
        // The crop answer carries the requested 120x60 and the photo's meta.
        assertEquals(listOf("jpg", "120", "60"), listOf("format", "width", "height").map { answer[it].asString })
        assertPhotoMeta(answer["meta"].asJsonObject)
        // The crop screen's views are gone after done.
        assertNull(holder.findViewById(R.id.crop_done))
    }
}
