package com.pelnobex.campusm.activity.profile

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pelnobex.campusm.cmApp
import com.pelnobex.campusm.`object`.ProfileParser
import com.pelnobex.campusm.startup.Main

/**
 * Takes the token of a finished CMAUTH social login and records the login for its profile group.
 */
class SetupCredentialsCMAUTHViewController : AppCompatActivity() {

    companion object {
        /** The server's CMAUTH SSO page; the group id follows it. */
        const val kcmAuthSSOPath = "/cmauth/sso/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as cmApp
        val token = intent.getStringExtra("cmauthtoken")
        val groupMap = app.profileGroups.getOrNull(intent.getIntExtra("profileGroupIndex", -1))
        if (groupMap != null) {
            val group = ProfileParser.parseProfileGroup(groupMap as HashMap<String, *>)
            app.doneStartup[group.groupId] = token
            app.saveState()
        }
        startActivity(Intent(this, Main::class.java))
        finish()
    }
}
