/*
 * Tests how ProfileParser turns raw maps into profile groups, and what the group queries answer
 * against the app's state. The companion's groupMap and profileMap build the raw maps with string
 * values. The second test then changes the app's profile id, user roles and doneStartup keys to
 * flip each query's answer.
 */
package com.pelnobex.campusm.`object`

import com.pelnobex.campusm.AppStartTest.Companion.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileGroupTest {

    @Test
    fun parsesEachFormOfProfiles() {
        val p1 = profileMap("p1", roles = hashMapOf("roleName" to "staff"))
        val p2 = profileMap("p2", roles = hashMapOf("roleName" to arrayListOf("a", "b")))
        // Each form of the "profiles" value is paired with the ids it must give: a list, a
        // "profile" key holding a list or a single map, a "HashMap" key, and a plain string, which
        // gives no profiles.
        val forms = listOf(
            arrayListOf(p1, p2) to listOf("p1", "p2"),
            hashMapOf("profile" to arrayListOf(p1, p2)) to listOf("p1", "p2"),
            hashMapOf("profile" to p1) to listOf("p1"),
            hashMapOf("HashMap" to p2) to listOf("p2"),
            "nothing" to emptyList())
        for ((profiles, ids) in forms) {
            val group = ProfileParser.parseProfileGroup(groupMap("g", "AUTHGROUP", profiles))
            assertEquals(ids, group.profiles.map { it.profileId })
        }
        val group = ProfileParser.parseProfileGroup(groupMap("g", "CMAUTH", arrayListOf(p1, p2), auth = hashMapOf("accessType" to "SSO")))
        // A single role string becomes a one-item list, while a role list is kept in order.
        assertEquals(listOf(listOf("staff"), listOf("a", "b")), group.profiles.map { it.matchingRoles!!.toList() })
        assertEquals(ProfileGroupType.CMAUTH, group.type)
        // The "3" string from groupMap is read as the number 3.
        assertEquals(3, group.sortOrder)
        assertEquals("SSO", group.authAccess!!.accessType)
        // The ISO string from profileMap is read in UTC: 1714521600 s at that day's midnight plus
        // 13.5 h (48600 s) gives 1714570200 s, here in milliseconds.
        assertEquals(1714570200000L, group.profiles.first().pocketGuideUpdated.time)
        // GROUP maps to GUEST, and an unknown value falls back to LDAP.
        assertEquals(ProfileGroupType.GUEST, ProfileGroupType.getByValue("GROUP"))
        assertEquals(ProfileGroupType.LDAP, ProfileGroupType.getByValue("UNKNOWN"))
    }

    @Test
    fun queriesGiveWhatTheirCommentsState() {
        val app = app()
        val open = ProfileParser.parseProfileGroup(groupMap("g1", "ANON", arrayListOf(profileMap("p1", null), profileMap("p2", hashMapOf<String, Any>()))))
        val staff = ProfileParser.parseProfileGroup(groupMap("g2", "OAUTH",
            arrayListOf(profileMap("p3", hashMapOf("roleName" to "staff"))), redirect = "https://r"))
        // The app's g2 entry has other profiles and no redirect, unlike the parsed staff group,
        // yet staff is still found at index 1, so the lookup doesn't need the whole group to
        // match.
        app.profileGroups.addAll(listOf(groupMap("g1", "ANON", arrayListOf(profileMap("p1", null))), groupMap("g2", "OAUTH")))

        assertTrue(open.canEdit() && open.isAnonType() && !open.isAuthedType())
        assertFalse(staff.canEdit() || staff.isAnonType() || staff.isAuthedType())
        // canEdit also answers for a null group, giving false.
        assertFalse(null.canEdit())
        assertTrue(open.containsProfile("p2") && !open.containsProfile("p3"))
        assertEquals(listOf("p2"), open.profiles.findProfile("p2").map { it.profileId })
        assertEquals(1, staff.findIndexInApp(app))
        assertEquals(-1, ProfileParser.parseProfileGroup(groupMap("g9", "ANON")).findIndexInApp(app))
        // a null role list allows the profile, an empty one hides it
        assertTrue(Profile("p", Date(), null, null, null, null, null).matchesRoles(app))
        assertTrue(open.getAllowedProfiles(app).isEmpty())
        // Staff's only profile needs the staff role, so nothing is allowed until that role is in
        // userAppRoles.
        assertTrue(staff.getAllowedProfiles(app).isEmpty())
        app.userAppRoles.add("staff")
        assertEquals(listOf("p3"), staff.getAllowedProfiles(app).map { it.profileId })
        // Only staff has a social-login redirect.
        assertTrue(staff.isSocialLogin() && !open.isSocialLogin())

        // There is no current group until profileId is set; then the group holding that profile is
        // found in the app's list.
        assertNull(getCurrentProfileGroup(app))
        app.profileId = "p1"
        assertEquals("g1", getCurrentProfileGroup(app)!!.groupId)

        // open counts as logged in once one of its profile ids is a doneStartup key, staff once
        // its group id is; an empty value is enough.
        assertFalse(open.hasLoggedIn(app))
        app.doneStartup["p2"] = ""
        assertTrue(open.hasLoggedIn(app))
        app.doneStartup["g2"] = ""
        assertTrue(staff.hasLoggedIn(app))
    }

    companion object {
        /**
         * The timestamp is an ISO string and the roles go in untouched, so the parser sees null, a
         * string, a list or an empty map.
         */
        fun profileMap(id: String, roles: Any?) = hashMapOf<String, Any?>(
            "profileId" to id, "pocketGuideUpdated" to "2024-05-01T13:30:00Z", "description" to "Profile $id",
            "matchingRoles" to roles)

        /**
         * sortOrder is a string, and by default a group holds one role-less profile whose id is
         * the group id followed by p.
         */
        fun groupMap(id: String, type: String, profiles: Any? = arrayListOf(profileMap("${id}p", null)),
                     redirect: String? = null, auth: HashMap<String, Any>? = null) = hashMapOf(
            "groupId" to id, "sortOrder" to "3", "profiles" to profiles, "description" to "Group $id",
            "type" to type, "socialLoginRedirect" to redirect, "authAccess" to auth)
    }
}
