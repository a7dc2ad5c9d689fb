package com.pelnobex.campusm.activity.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.`object`.ProfileGroup
import com.pelnobex.campusm.`object`.findIndexInApp

/**
 * Remembers the ProfileGroup a social login was started for, so its index
 * in the app's profile groups can be looked up later.
 */
object SocialLoginManager {

    private var pendingProfileGroup: ProfileGroup? = null

    /**
     * Builds the social-login SSO URL for the group and opens it with an
     * ACTION_VIEW intent.
     */
    fun doSocialLogin(profileGroup: ProfileGroup, context: Activity) {
        // Stored before the browser opens, so the index can be found when the link comes back. It
        // is held only in memory.
        pendingProfileGroup = profileGroup
        val host = cmApp.getWebHost(context)
        val authPath = SetupCredentialsCMAUTHViewController.kcmAuthSSOPath
        val groupId = profileGroup.groupId
        val socialLoginRedirect = profileGroup.socialLoginRedirect

        // The stored redirect is decoded and parsed only to take its host and link parameter. A
        // new https redirect with a fixed apn is built from them and encoded as a single query
        // value.
        val rawRedirect = Uri.decode(socialLoginRedirect)
        val parsed = Uri.parse(rawRedirect)
        val redirectHost = parsed.host
        val redirectLink = parsed.getQueryParameter("link")


        val url = (host + authPath +
                groupId +
                "?platform=android" +
                "&redirect=" + Uri.encode("https://" + redirectHost +
                "?apn=com.pelnobex.campusm.tctc" +
                "&link=" + Uri.encode(redirectLink)))

        val uri = Uri.parse(url)
        val browserIntent = Intent(Intent.ACTION_VIEW,uri)
        context.startActivity(browserIntent)
    }

    /** Index of the pending ProfileGroup in the app, or null when nothing is pending. */
    fun getPendingProfileGroupIndex(context: Context): Int? =
            pendingProfileGroup?.findIndexInApp(context.applicationContext as cmApp)
}
