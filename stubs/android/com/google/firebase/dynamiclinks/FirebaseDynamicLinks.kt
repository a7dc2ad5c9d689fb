// Stand-in for Firebase Dynamic Links, which no registry here serves. It reads long links itself,
// with no network: the deep link is the "link" query parameter of the intent's data URI.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    /**
     * A null result for an intent with no data or data with no "link"; a failed task for a "link"
     * that is not an absolute URI.
     */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        val link = intent?.data?.getQueryParameter("link") ?: return Tasks.forResult(null)
        val deepLink = Uri.parse(link)
        if (!deepLink.isAbsolute || !deepLink.isHierarchical) {
            return Tasks.forException(IllegalArgumentException("not an absolute link: $link"))
        }
        return Tasks.forResult(PendingDynamicLinkData(deepLink))
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
