/*
 * Follows link handling end to end. A CMAUTH social login opens the server's SSO page in a browser
 * with a redirect link. The link that comes back with a token then runs through
 * DynamicLinkHandlerActivity and SetupCredentialsCMAUTHViewController, which stores the token for
 * the group, before Main and FragmentHolder. A link without a token, a missing link and an
 * unreadable link go straight to Main and store nothing.
 */
package com.pelnobex.campusm.activity

import android.content.Intent
import android.net.Uri
import com.pelnobex.campusm.AppStartTest.Companion.app
import com.pelnobex.campusm.AppStartTest.Companion.followScreens
import com.pelnobex.campusm.activity.profile.SetupCredentialsCMAUTHViewController
import com.pelnobex.campusm.activity.profile.SocialLoginManager
import com.pelnobex.campusm.`object`.ProfileGroupTest.Companion.groupMap
import com.pelnobex.campusm.`object`.ProfileParser
import com.pelnobex.campusm.`object`.hasLoggedIn
import com.pelnobex.campusm.startup.Main
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    private fun viewIntent(link: String?) = Intent(app(), DynamicLinkHandlerActivity::class.java).apply {
        action = Intent.ACTION_VIEW
        // The target link is percent-encoded into the link parameter; a null link leaves the
        // intent without data.
        if (link != null) data = Uri.parse("https://example.page.link/?link=" + Uri.encode(link))
    }

    @Test
    fun socialLoginTokenLogsThePendingGroupIn() {
        val app = app()
        app.startupData["webHost"] = "https://host.example.org"
        val redirect = Uri.encode("https://links.example.org/?link=https://app.example.org/sso")
        app.profileGroups.add(groupMap("g0", "GROUP"))
        // The CMAUTH group comes second, after an ordinary group, so a token stored under "g1"
        // shows that the right group was chosen.
        app.profileGroups.add(groupMap("g1", "CMAUTH", redirect = redirect))
        val group = ProfileParser.parseProfileGroup(app.profileGroups[1] as HashMap<String, *>)
        assertFalse(group.hasLoggedIn(app))

        val activity = Robolectric.buildActivity(Main::class.java).get()
        SocialLoginManager.doSocialLogin(group, activity)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Expected: web host, SSO path and group id, then platform=android and a redirect carrying
        // the package as apn and the target link encoded once more inside it.
        assertEquals("https://host.example.org" + SetupCredentialsCMAUTHViewController.kcmAuthSSOPath + "g1?platform=android&redirect="
                + Uri.encode("https://links.example.org?apn=com.pelnobex.campusm.tctc&link=" + Uri.encode("https://app.example.org/sso")),
            browser.dataString)

        val chain = followScreens(viewIntent("https://app.example.org/sso?cmAuthToken=tok123"))
        assertEquals(listOf("DynamicLinkHandlerActivity", "SetupCredentialsCMAUTHViewController", "Main", "FragmentHolder"), chain)
        assertTrue(group.hasLoggedIn(app))
        assertEquals("tok123", app.doneStartup["g1"])
    }

    @Test
    fun linksWithoutTokenOrLinkOrBadLinksOpenMain() {
        for (link in listOf("https://app.example.org/page?other=1", null, "not a link")) {
            assertEquals(listOf("DynamicLinkHandlerActivity", "Main", "FragmentHolder"), followScreens(viewIntent(link)))
        }
        // None of these links may add anything to doneStartup.
        assertTrue(app().doneStartup.isEmpty())
    }
}
