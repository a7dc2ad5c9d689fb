/*
 * Shows the bitmap given in the arguments. When the done button is pressed, it compresses the
 * bitmap and passes the bytes, location, date and parameter bundle to the listener held in those
 * same arguments, then pops the back stack. All of its state lives in the arguments bundle, which
 * onCreateView reads and finishCropping reads again.
 */
package com.pelnobex.campusm.GUIElement

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.pelnobex.campusm.tctc.R
import java.io.ByteArrayOutputStream

/**
 * The image crop screen: shows the picked image and hands it to the cropper listener.
 */
class ImageCropFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.image_crop, container, false)
        val args = requireArguments()
        val bitmap = args.getParcelable<Bitmap>("pendImageUri")
        view.findViewById<ImageView>(R.id.crop_image)?.setImageBitmap(bitmap)
        view.findViewById<Button>(R.id.crop_done)?.setOnClickListener { finishCropping(args, bitmap!!) }
        return view
    }

    private fun finishCropping(args: Bundle, bitmap: Bitmap) {
        // Format text containing "png" picks PNG; any other or missing text picks JPEG.
        val format = if (args.getString("_format").orEmpty().contains("png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        // A missing or empty quality means 100; text that is not an integer throws
        // NumberFormatException.
        val quality = args.getString("_quality").orEmpty().ifEmpty { "100" }.toInt()
        val bytes = ByteArrayOutputStream().also { bitmap.compress(format, quality, it) }.toByteArray()
        val listener = args.getSerializable("cropperListener") as IImagecropListener
        listener.finishCroppingWithImage(bytes, args.getDouble("lat"), args.getDouble("lon"),
            args.getString("createDate"), args.getBundle("image_param_bundle"))
        parentFragmentManager.popBackStack()
    }
}
