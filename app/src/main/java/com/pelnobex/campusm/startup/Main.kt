package com.pelnobex.campusm.startup

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pelnobex.campusm.activity.FragmentHolder

/**
 * The launcher: opens the screen that holds the app's fragments.
 */
class Main : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, FragmentHolder::class.java))
        finish()
    }
}
