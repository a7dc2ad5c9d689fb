/*
 * Turns a camera capture or a gallery pick into a JavaScript call string that carries the image as
 * Base64 inside JSON. startCameraIntent sends the camera to write into a cache file and keeps that
 * file's URI in pendingImageUri. onImagePickerResult later opens that URI or the picked one,
 * decodes a sampled bitmap, rotates it by orientation, resizes it per the request bundle, adds GPS
 * and date metadata, and passes a "javascript:cb("complete",{...})" string to the caller's
 * callback. For "usercrop" sizing it opens the crop screen instead, and the result returns through
 * cropperListener and finishImageSelection.
 */
package com.pelnobex.campusm.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.google.gson.JsonObject
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.GUIElement.IImagecropListener
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.fragment.WebApp
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

object ImagePickerUtil {

    /**
     * Set by startCameraIntent and read by onImagePickerResult only for camera results
     * (chooseExisting false), so the camera must be started through this object before its result
     * is handled; being a singleton field, it holds just one pending capture at a time.
     */
    private var pendingImageUri: Uri? = null

    // Callback invoked with the javascript call once an image has been picked.
    private val defaultCallback: (String) -> Unit = {}
    /**
     * Replaced on each onImagePickerResult call and put back to the no-op after a result is
     * delivered, so a late crop result cannot reach an earlier caller's callback.
     */
    private var imagePickedCallback: (String) -> Unit = defaultCallback

    /**
     * Put into the crop screen's bundle as a Serializable; the crop screen reports the edited
     * image back here, and this listener rebuilds the same JSON shape as onImagePickerResult.
     */
    private val cropperListener = object : IImagecropListener {
        override fun cancelCropping() = TODO("Not yet implemented")

        override fun finishCroppingWithImage(
            imageData: ByteArray?,
            lat: Double,
            lon: Double,
            createDate: String?,
            imageParaBundle: Bundle?
        ){
            var callbackName: String? = null
            var height: String? = null
            var width: String? = null
            var sizing: String? = null
            var format: String? = null
            var saveToGallery: String? = null
            var quality: String? = null

            // The parameter bundle is required here; the "_cb" value becomes the JavaScript
            // function name, and a missing key leaves it null, which is printed as the text
            // "null".
            if (imageParaBundle!!.containsKey("_cb")) {
                callbackName = imageParaBundle.getString("_cb")
            }

            if (imageParaBundle.containsKey("_height")) {
                height = imageParaBundle.getString("_height")
            }

            if (imageParaBundle.containsKey("_width")) {
                width = imageParaBundle.getString("_width")
            }

            if (imageParaBundle.containsKey("_format")) {
                format = imageParaBundle.getString("_format")
            }

            if (imageParaBundle.containsKey("_sizing")) {
                sizing = imageParaBundle.getString("_sizing")
            }

            if (imageParaBundle.containsKey("_save")) {
                saveToGallery = imageParaBundle.getString("_save")
            }

            if (imageParaBundle.containsKey("_quality")) {
                quality = imageParaBundle.getString("_quality")
            }

            // Width and height stay strings in this path and default to "500" each, so the JSON
            // carries them quoted, unlike the numeric values written by onImagePickerResult.
            var widthToUse: String = "500"
            var heightToUse: String = "500"
            if (width != null) {
                widthToUse = width
            }
            if (height != null) {
                heightToUse = height
            }

            val encodedImage = Base64.encodeToString(imageData, Base64.DEFAULT)
            // Any format containing "png" gives "png"; everything else, including null, becomes
            // "jpeg" and is then shortened to "jpg", e.g. "image/webp" → "jpg".
            var imageStr = if (format != null && format.contains("png")) "png" else "jpeg"
            if (imageStr.contains("jpeg")) {
                imageStr = "jpg"
            }
            val imageObj = JsonObject()
            imageObj.addProperty("imageData", encodedImage)
            imageObj.addProperty("format", imageStr)
            imageObj.addProperty("width", widthToUse)
            imageObj.addProperty("height", heightToUse)

            val metaObj = JsonObject()
            // A coordinate of exactly 0.0 is treated as "no location" and left out of the
            // metadata.
            if (lat != 0.0) {
                metaObj.addProperty("lat", lat)
            }
            if (lon != 0.0) {
                metaObj.addProperty("long", lon)
            }
            if (!createDate!!.isEmpty()) {
                metaObj.addProperty("datetime", createDate)
            }
            if (!metaObj.isJsonNull) {
                imageObj.add("meta", metaObj)
            }
            // Base64.DEFAULT breaks its output into lines; Gson writes those newlines as the
            // two-character escape backslash-n, and the replace strips them so the URL is one line
            // of JavaScript.
            finishImageSelection(("javascript:$callbackName(\"complete\",$imageObj)").replace("\\n", ""))
        }
    }

    /**
     * Reads the whole stream into memory, then decodes twice: once for bounds only, to choose a
     * sample size for the requested box, and once for real with that sample size. Returns null for
     * a null stream or when any exception occurs while reading or decoding.
     */
    private fun decodeSampledBitmap(
        imagestream: InputStream?,
        reqWidth: Int,
        reqHeight: Int
    ): DecodeBitmapData? {
        var byteArray = ByteArray(0)
        val buffer = ByteArray(1024)
        var len: Int
        var count = 0

        if (imagestream == null) {
            return null
        }

        try {
            while (true) {
                len = imagestream.read(buffer)
                if (len <= -1) {
                    break
                }
                if (len != 0) { //read 0 bytes if file empty, catch to avoid out of range exception
                    // The buffer grows to twice the needed size, e.g. the first 1024-byte read
                    // into the empty array allocates 2048 bytes, which keeps copying rare on large
                    // files.
                    if (count + len > byteArray.size) {
                        val newbuf = ByteArray((count + len) * 2)
                        System.arraycopy(byteArray, 0, newbuf, 0, count)
                        byteArray = newbuf
                    }
                    System.arraycopy(buffer, 0, byteArray, count, len)
                    count += len
                }
            }

            //Get the dimensions of the bitmap
            val bmpFactoryOptions = BitmapFactory.Options()
            bmpFactoryOptions.inJustDecodeBounds = true
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated; the sample size is computed from them.
            BitmapFactory.decodeByteArray(byteArray, 0, count, bmpFactoryOptions)

            //calculate and set Sample size
            bmpFactoryOptions.inSampleSize = WebApp.calculateInSampleSize(bmpFactoryOptions, reqWidth, reqHeight)
            bmpFactoryOptions.inPurgeable = true
            bmpFactoryOptions.inInputShareable = true
            // Must be cleared before the second decode, otherwise it would again return no bitmap.
            bmpFactoryOptions.inJustDecodeBounds = false
            bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888

            //insert resampled bitmap
            val decodeimage = BitmapFactory.decodeByteArray(byteArray, 0, count, bmpFactoryOptions)
            // Read from the options after the full decode, so they reflect that second decode
            // call.
            val originWidth = bmpFactoryOptions.outWidth
            val originHeight = bmpFactoryOptions.outHeight

            return DecodeBitmapData(decodeimage, originWidth, originHeight)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    private fun finishImageSelection(callbackName: String){
        // Runs the current callback once and then resets it, so each stored callback fires at most
        // once.
        imagePickedCallback(callbackName)
        imagePickedCallback = defaultCallback
    }

    private fun saveImageInBackground(saveToGallery: String?, decodeBitmap: Bitmap, compressFormat : Bitmap.CompressFormat, quality: Int, imageUri: Uri, context: Context) {
        // Writing the file runs on a new plain thread, so the JSON result does not wait for the
        // save to finish.
        val saveTask = Thread(BitmapSaveTask(saveToGallery, context,compressFormat,decodeBitmap, quality, imageUri ))
        saveTask.start()
    }

    /**
     * Called with the picker or camera result. chooseExisting picks the source URI: the intent's
     * data for gallery picks, pendingImageUri for camera shots. It delivers exactly one JavaScript
     * string through onImagePicked, unless it returns early or hands the image off to the crop
     * screen.
     */
    fun onImagePickerResult(
        activity: Activity,
        data: Intent,
        chooseExisting: Boolean,
        onImagePicked: (String) -> Unit
    ){
        imagePickedCallback = onImagePicked
        var imageData: ByteArray? = null
        // Without the "image_param_bundle" extra nothing is delivered, and the callback just
        // stored stays in place until the next call.
        val bundle = data.getBundleExtra("image_param_bundle") ?: return

        val imageUri: Uri? = if (chooseExisting) {
            data.data
        } else {
            pendingImageUri
        }

        val orientation = if (chooseExisting) {
            CameraImageProcessHelper.getOrientation(activity, imageUri)
        } else {
            CameraImageProcessHelper.getCameraPhotoOrientation(activity, imageUri, pendingImageUri?.path)
        }

        if (imageUri == null) return

        var imageCallback: String? = null
        var imageHeight: String? = null
        var imageWidth: String? = null
        var format: String? = null
        // Sizing defaults to "contain", so the resize block below runs unless the bundle maps
        // "_sizing" to null.
        var sizing: String? = "contain"
        var saveToGallery: String? = null
        var quality: String? = null
        var overlayPath: String? = null

        if (bundle.containsKey("_cb")) {
            imageCallback = bundle.getString("_cb")
        }
        if (bundle.containsKey("_height")) {
            imageHeight = bundle.getString("_height")
        }
        if (bundle.containsKey("_width")) {
            imageWidth = bundle.getString("_width")
        }
        if (bundle.containsKey("_format")) {
            format = bundle.getString("_format")
        }
        if (bundle.containsKey("_sizing")) {
            sizing = bundle.getString("_sizing")
        }
        if (bundle.containsKey("_save")) {
            saveToGallery = bundle.getString("_save")
        }
        if (bundle.containsKey("_quality")) {
            quality = bundle.getString("_quality")
        }
        if (bundle.containsKey("_overlay")) {
            overlayPath = bundle.getString("_overlay")
        }

        // Both default to 500; a value that fails to parse is logged and the default is kept.
        var widthToUse = 500
        var heightToUse = 500
        if (imageWidth != null) {
            try {
                widthToUse = Integer.parseInt(imageWidth)
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }
        }
        if (imageHeight != null) {
            try {
                heightToUse = Integer.parseInt(imageHeight)
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }
        }

        var inputStream: InputStream? = null
        try {
            inputStream = activity.contentResolver.openInputStream(imageUri)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // A null stream makes decodeData null, and the method then returns at the bitmap check
        // without calling the callback.
        val decodeData = decodeSampledBitmap(inputStream, widthToUse, heightToUse)
        inputStream?.close()


        var decodeBitmap = decodeData?.decodeImage //resampled bitmap
        var originWidth = decodeData?.originWidth ?: 0 // original image width
        var originHeight = decodeData?.originHeight ?: 0 // original image height

        if (decodeBitmap == null) return


        val ei: ExifInterface? = try {
            // A second stream is opened because the first was consumed by decoding; on IOException
            // the EXIF object is null, so there is no GPS, the date falls back to now, and there
            // is no orientation text.
            activity.contentResolver.openInputStream(imageUri)!!.use { ExifInterface(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

        val exifLatitude = ei?.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
        val exifLongitude = ei?.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
        var latitude = 0.0
        var longitude = 0.0
        // Only a reference of exactly "N" keeps the value positive; any other non-null reference,
        // including an empty one, negates it, and a missing reference gives 0.0. Longitude follows
        // the same rule with "E".
        if (exifLatitude != null) {
            if (exifLatitude.isNotEmpty() && exifLatitude == "N") {
                latitude = WebApp.convertToDegree(ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
            } else {
                latitude = 0.0 - WebApp.convertToDegree(ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
            }
        } else {
            latitude = 0.0
        }

        if (exifLongitude != null) {
            if (exifLongitude.isNotEmpty() && exifLongitude == "E") {
                longitude = WebApp.convertToDegree(ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))
            } else {
                longitude = 0.0 - WebApp.convertToDegree(ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))
            }
        } else {
            longitude = 0.0
        }

        var latString = latitude.toString()
        var longString = longitude.toString()
        // A zero coordinate ("0.0") counts as "no EXIF location", and the device's current
        // location is used instead when one is known.
        if (latString == "0.0") {
            val loc = cmApp.currentLocation
            loc?.let {
            latString = loc.latitude.toString() }
        }
        if (longString == "0.0") {
            val loc = cmApp.currentLocation
            loc?.let {
                longString = loc.longitude.toString()
            }
        }

        // The EXIF date is used as it stands; when it is missing, the current time is written as
        // "yyyy-MM-dd HH:mm".
        var orientString: String? = null
        var createDate = ei?.getAttribute(ExifInterface.TAG_DATETIME)
        if (createDate == null) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            createDate = dateFormat.format(Date())
        }
        orientString = ei?.getAttribute(ExifInterface.TAG_ORIENTATION)

        // For 90 and 270 the bitmap is rotated only when it is stored landscape (width greater
        // than height), and the dimension pair is kept. For 180 it is rotated unless the EXIF
        // orientation text contains "180", and the pair is swapped. Every other case swaps the
        // pair without rotating, e.g. a 3000×4000 pick with orientation 0 leaves originWidth 4000
        // and originHeight 3000.
        when {
            orientation == 90 && originWidth > originHeight -> {
                val matrix = Matrix()
                matrix.postRotate(90f)
                decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.width, decodeBitmap.height, matrix, true)
            }
            orientation == 180 && orientString?.contains("180") != true-> {
                val matrix = Matrix()
                matrix.postRotate(180f)
                decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.width, decodeBitmap.height, matrix, true)
                val temp = originWidth
                originWidth = originHeight
                originHeight = temp
            }
            orientation == 270 && originWidth > originHeight -> {
                val matrix = Matrix()
                matrix.postRotate(270f)
                decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.width, decodeBitmap.height, matrix, true)
            }
            else -> {
                val temp = originWidth
                originWidth = originHeight
                originHeight = temp
            }
        }
        var byteArrOS: ByteArrayOutputStream? = null
        var compressFormat : Bitmap.CompressFormat? = null

        if (sizing != null) {
            Dbg.d("imagecrop", "start resizing image")

            // The parsed size is used only when the raw string is non-empty; an empty or missing
            // string gives 500.
            val newHeight = if (imageHeight != null && imageHeight.isNotEmpty()) {
                heightToUse
            } else {
                500
            }
            val newWidth = if (imageWidth != null && imageWidth.isNotEmpty()) {
                widthToUse
            } else {
                500
            }


            val scaledImage : Bitmap

            // Compares the stored height/width ratio with the requested width/height, e.g.
            // originHeight 4000, originWidth 3000 and a 500×500 request give 1.333 against 1.0, so
            // the first branch scales to 500×round(500/1.333)=375.
            if (sizing.contains("contain")) {
                // original ratio
                val newRatio = originHeight.toFloat() / originWidth
                // wanted ratio
                val wantedRatio = newWidth.toFloat() / newHeight

                if (newRatio > wantedRatio) {
                    scaledImage = Bitmap.createScaledBitmap(decodeBitmap, newWidth, Math.round(newWidth / newRatio), false)
                } else {
                    scaledImage = Bitmap.createScaledBitmap(decodeBitmap, Math.round(newHeight * newRatio), newHeight, false)
                }
                decodeBitmap = scaledImage
            } else if(sizing.contains("usercrop")){
                // open the image to crop it in the editor screen
                // then the image will be resized and saved according to the user modifications
            } else {
                //zoom
                val ratio = if (originHeight.toFloat() / newWidth < originWidth.toFloat() / newHeight) {
                    originHeight.toFloat() / newWidth
                } else {
                    originWidth.toFloat() / newHeight
                }

                val scalingWidth =(originHeight / ratio).roundToInt()
                val scalingHeight = (originWidth / ratio).roundToInt()

                scaledImage = Bitmap.createScaledBitmap(decodeBitmap, scalingWidth, scalingHeight, false)
                decodeBitmap = Bitmap.createBitmap(
                    scaledImage,
                    max(0, scalingWidth - newWidth) / 2,
                    max(0, scalingHeight - newHeight) / 2,
                    newWidth,
                    newHeight
                )
            }
            Dbg.d("imagecrop","finished resizing image")


            // Only a format containing "png" selects PNG; anything else, or no format, compresses
            // as JPEG.
            if (format != null) {
                if (format.contains("png")) {
                    compressFormat = Bitmap.CompressFormat.PNG
                } else {
                    compressFormat = Bitmap.CompressFormat.JPEG
                }
            } else {
                //No format passed in
                compressFormat = Bitmap.CompressFormat.JPEG
            }
            // default quality is 100
            var compQuality = if(quality != null && quality.isNotEmpty()){
                Integer.parseInt(quality)
            } else {
                100
            }
            // Compress image
            if(sizing == "usercrop"){
                //Save image if the user took the image from camera
                if(!chooseExisting){
                    // Camera shots are saved before cropping, using the resized but unedited
                    // bitmap.
                    saveImageInBackground(saveToGallery, decodeBitmap, compressFormat, compQuality, imageUri, activity)
                }
                // set the resized bitmap and the parameters to the crop&edit screen
                // the changes will be applied on top of the resized image
                val imageBundle = Bundle()
                imageBundle.putString("_width", "" + newWidth)
                imageBundle.putString("_height", "" + newHeight)
                // The bitmap itself travels as a Parcelable under this key; the raw EXIF
                // coordinates are passed, not the current-location fallback used for the JSON.
                imageBundle.putParcelable("pendImageUri", decodeBitmap)
                imageBundle.putDouble("lat", latitude)
                imageBundle.putDouble("lon", longitude)
                imageBundle.putString("createDate", createDate)
                imageBundle.putString("_sizing",sizing)
                imageBundle.putString("_format",format)
                imageBundle.putString("_quality",quality)
                imageBundle.putString("_overlay",overlayPath)
                imageBundle.putSerializable("cropperListener", cropperListener)
                imageBundle.putBundle("image_param_bundle",bundle)
                Dbg.d("imagecrop","finished init bundle")
                // Posted to the UI thread so the crop screen opens there whichever thread calls
                // this; returning right away means this call delivers no JSON, which comes later
                // through cropperListener.
                activity.runOnUiThread(ImageCropNavigator(activity, imageBundle))
                return
            } else {
                byteArrOS = ByteArrayOutputStream()
                decodeBitmap.compress(compressFormat, compQuality, byteArrOS)

                // The pair is stored crossed (height into originWidth) because the JSON below
                // writes them crossed again, so "width" ends up as the bitmap's real width.
                originWidth = decodeBitmap.height
                originHeight = decodeBitmap.width

                imageData = byteArrOS.toByteArray()
                if(!chooseExisting){
                    saveImageInBackground(saveToGallery, decodeBitmap, compressFormat, compQuality, imageUri, activity)
                }


            }

        }

        // Reached only when no resizing ran (a null "_sizing"); the original file bytes are then
        // sent unchanged, and compressFormat stays null, so the format falls back to "jpg".
        if(imageData == null){
            //native image size so load
            val bis = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            var len: Int
            try {
                inputStream = activity.contentResolver.openInputStream(imageUri)
                while (true) {
                    len = inputStream!!.read(buffer)
                    if (len == -1) {
                        break
                    }
                    bis.write(buffer, 0, len)
                }
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            imageData = bis.toByteArray()
        }

        val encodedImage = Base64.encodeToString(imageData, Base64.DEFAULT)

        // The enum name is lowercased, so JPEG gives "jpeg", which becomes "jpg", and PNG gives
        // "png".
        val formatName = compressFormat?.name?.lowercase(Locale.getDefault()) ?: "jpg"

        val jsonFormat = if (formatName.contains("jpeg")) {
            "jpg"
        } else {
            formatName
        }

        // object for image data
        val imageObj = JsonObject()
        imageObj.addProperty("imageData", encodedImage)
        imageObj.addProperty("format", jsonFormat)
        // Width and height are written crossed; the swaps above decide which value lands under
        // "width".
        imageObj.addProperty("width", originHeight)
        imageObj.addProperty("height", originWidth)

        // json object for image info meta data
        val metaObj = JsonObject()
        // These compare the strings, so a coordinate filled in from the current location is
        // included even when EXIF had none.
        if (latString != "0.0") {
            metaObj.addProperty("lat", latString)
        }
        if (longString != "0.0") {
            metaObj.addProperty("long", longString)
        }
        if (createDate!!.isNotEmpty()) {
            metaObj.addProperty("datetime", createDate)
        }
        if (!metaObj.isJsonNull) {
            imageObj.add("meta", metaObj)
        }
        // The same newline stripping as in cropperListener; the callback is then reset, as
        // finishImageSelection does.
        val output = "javascript:$imageCallback(\"complete\",$imageObj)"
        val changed = output.replace ("\\n", "")

        imagePickedCallback(changed)
        imagePickedCallback = defaultCallback
    }

    /**
     * Has to run before onImagePickerResult for camera results, because it records the output URI
     * that the result handler reads from pendingImageUri.
     */
    fun startCameraIntent(
        activity: Activity, bundle: Bundle
    ){
        //Start the camera
        val cam_intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("HHmmss")

        // The capture goes into an app cache folder, with a ".nomedia" marker so media scanners
        // skip the folder.
        val cacheDir = Utils.GetFileCacheDir(activity.application, "cmCacheFileDir")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        //add .nomedia file to exclude cache folder from the gallery
        val noMediaFile = File(cacheDir, ".nomedia")
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }

        // The file name uses only the time of day, e.g. a capture at 14:05:09 writes 140509.jpg.
        val cameraFile = File(cacheDir ,sdf.format(cal.time) + ".jpg")
        // The authority is the package name plus ".provider", and it must match a FileProvider
        // declared for the app; the camera app gets a content URI rather than a file path.
        val cameraUri = FileProvider.getUriForFile(
            activity,
            activity.application.packageName + ".provider",
            cameraFile
        )

        cam_intent.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri)
        cam_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val selectedCamera = bundle.getString("_camera")
        if (selectedCamera != null) {
            if(selectedCamera.contains("front")){
                // The front camera is requested only when "_camera" contains "front"; otherwise
                // the camera app uses its default.
                cam_intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT)
            }
        }
        pendingImageUri = cameraUri
        // The camera result comes back to this activity with request code 30.
        activity.startActivityForResult(cam_intent, 30)
    }
}
