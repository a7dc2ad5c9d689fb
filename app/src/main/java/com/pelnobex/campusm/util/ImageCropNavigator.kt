package com.pelnobex.campusm.util

import android.app.Activity
import android.os.Bundle
import com.pelnobex.campusm.activity.FragmentHolder

class ImageCropNavigator(val activity: Activity, val bundle: Bundle) : Runnable {
    override fun run() {
        // Navigate to the image crop screen when hosted in a FragmentHolder
        (activity as? FragmentHolder)?.let {
            // Does nothing when the activity is not a FragmentHolder.
            it.navigate(FragmentHolder.IMAGE_CROP, bundle)
        }
    }
}
