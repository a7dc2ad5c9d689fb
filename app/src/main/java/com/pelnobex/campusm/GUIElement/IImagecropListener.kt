package com.pelnobex.campusm.GUIElement

import android.os.Bundle
import java.io.Serializable

/** Told by the image crop screen how the cropping ended. */
interface IImagecropListener : Serializable {
    fun cancelCropping()

    fun finishCroppingWithImage(
        imageData: ByteArray?,
        lat: Double,
        lon: Double,
        createDate: String?,
        imageParaBundle: Bundle?
    )
}
