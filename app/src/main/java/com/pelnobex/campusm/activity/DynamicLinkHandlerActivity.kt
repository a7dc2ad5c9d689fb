/*
 * Resolves the incoming intent through Firebase Dynamic Links and routes the user onward. onCreate
 * starts the asynchronous lookup, and its success and failure listeners are bound to this
 * activity, so Android drops them when the activity stops. Every path ends in finish(), either
 * after launching the credentials screen or through openMainAndFinish. The profile group index
 * comes from SocialLoginManager state set when the social login began.
 */
package com.pelnobex.campusm.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController
import com.pelnobex.campusm.activity.profile.SocialLoginManager
import com.pelnobex.campusm.startup.Main

/**
 * Handles inbound Firebase Dynamic Links (no UI).
 *
 * When the link carries a `cmAuthToken` query parameter, launches
 * [SetupCredentialsCMAUTHViewController] with the `cmauthtoken` extra and
 * finishes itself. Otherwise (no link, no token, or a Firebase error) it
 * forwards the user to [Main].
 */
class DynamicLinkHandlerActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "DynamicLinkHandlerActivity"
        /**
         * This names the query parameter read from the link. The outgoing intent uses the
         * different key "cmauthtoken".
         */
        private const val EXTRA_CMAUTH_TOKEN = "cmAuthToken"
    }

    /**
     * The flag is per instance, so it only blocks a second lookup within the same instance.
     */
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (started) return
        started = true

        // The tag is computed up front so the failure handler logs under it.
        val traceId = Dbg.getMethodTag(TAG, "checkForDynamicLink")

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this) { pdl -> onDynamicLink(pdl) }
                .addOnFailureListener(this) { e -> onLinkFailure(traceId, e) }
    }

    private fun onDynamicLink(pendingDynamicLinkData: PendingDynamicLinkData?) {
        var didLaunch = false
        if (pendingDynamicLinkData != null) {
            val deepLink = pendingDynamicLinkData.link
            if (deepLink == null) {
                openMainAndFinish()
                return
            }
            val cmAuthToken = deepLink.getQueryParameter(EXTRA_CMAUTH_TOKEN)

            Dbg.d(TAG, deepLink.toString())
            // An empty token counts as absent, so "?cmAuthToken=" falls through to Main.
            if (!cmAuthToken.isNullOrEmpty()) {
                // The index is null when nothing is pending, and it is still put on the intent.
                val pendingIndex = SocialLoginManager.getPendingProfileGroupIndex(this)
                val intent = Intent(this, SetupCredentialsCMAUTHViewController::class.java)
                intent.putExtra("profileGroupIndex", pendingIndex)
                intent.putExtra("cmauthtoken", cmAuthToken)
                startActivity(intent)
                didLaunch = true
            }
        }
        if (didLaunch) finish() else openMainAndFinish()
    }

    private fun onLinkFailure(traceId: String, ex: Exception) {
        // ex.message may be null.
        Dbg.e(traceId, ex.message)
        openMainAndFinish()
    }

    private fun openMainAndFinish() {
        startActivity(Intent(this, Main::class.java))
        finish()
    }
}
