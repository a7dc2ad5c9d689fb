package com.pelnobex.campusm.control

import android.content.Context
import android.util.AttributeSet

/** The app's TextView. */
open class TextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.TextView(context, attrs)
