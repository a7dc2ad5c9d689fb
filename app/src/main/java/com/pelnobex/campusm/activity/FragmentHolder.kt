package com.pelnobex.campusm.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.GUIElement.ImageCropFragment

/**
 * The screen that holds the app's fragments and hands activity results to the listeners registered
 * with it.
 */
class FragmentHolder : AppCompatActivity() {

    abstract class OnActivityResultListener {
        abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    private val resultListeners = ArrayList<OnActivityResultListener>()

    fun addOnActivityResultListener(listener: OnActivityResultListener) {
        resultListeners.add(listener)
    }

    fun removeOnActivityResultListener(listener: OnActivityResultListener) {
        resultListeners.remove(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A copy, since a listener may remove itself while it is called.
        ArrayList(resultListeners).forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * Shows the screen for the menu id, with the bundle as its arguments.
     */
    fun navigate(menuId: Int, bundle: Bundle?) {
        val fragment: Fragment = when (menuId) {
            IMAGE_CROP -> ImageCropFragment()
            else -> {
                Dbg.e("FragmentHolder", "no screen for menu id $menuId")
                return
            }
        }
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }

    companion object {
        const val IMAGE_CROP = 42
    }
}
