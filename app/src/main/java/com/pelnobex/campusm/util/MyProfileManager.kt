/*
 * Keeps the MyProfile instance id in a private preferences file and mirrors it in memory, where -1
 * means no profile. init loads the stored value, and save and clear update both copies together.
 * It also builds the MyProfile URL from the app's startup data.
 */
package com.pelnobex.campusm.util

import android.content.Context
import android.content.SharedPreferences
import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.tctc.R

object MyProfileManager {
    const val MyProfileProductName = "MYPROFILE"
    /**
     * Stays -1 until init or saveMyProfileInstanceId runs, so reads before init report no profile
     * even if one is stored.
     */
    private var cachedInstanceId: Int = -1

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "MyProfileInstanceId",
            Context.MODE_PRIVATE
        )
    }

    fun clear(context: Context) {
        cachedInstanceId = -1
        getPreferences(context).edit().putInt("MyProfileInstanceId", -1).apply()
    }

    fun getMyProfileInstanceId(): Int {
        return cachedInstanceId
    }

    fun init(context: Context) {
        cachedInstanceId = getPreferences(context).getInt("MyProfileInstanceId", -1)
    }

    fun isMyProfileAvailable(): Boolean {
        return cachedInstanceId != -1
    }

    fun myProfilePIUrl(context: Context): String {
        val app = context.applicationContext as cmApp

        // The whole string is lowercased, host included: webHost "Host" and scheme "Cm" give
        // "host/cm/myprofile/myprofile".
        return "${app.startupData.get("webHost")}/${app.resources.getString(R.string.campusmUrlSchemeForProductScreens)}/$MyProfileProductName/$MyProfileProductName".lowercase()
    }

    fun saveMyProfileInstanceId(context: Context, instanceId: Int) {
        cachedInstanceId = instanceId
        getPreferences(context).edit().putInt("MyProfileInstanceId", instanceId).apply()
    }
}
