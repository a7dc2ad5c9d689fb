/*
 * Extension helpers sort profile groups into auth, anonymous and editable kinds by checking the
 * group type against fixed arrays. They also find groups and profiles in the app's stored data.
 * Because cmApp.profileGroups holds raw maps, findIndex and getCurrentProfileGroup reparse every
 * entry through ProfileParser before comparing ids. The role and login checks read userAppRoles
 * and doneStartup from the app.
 */
package com.pelnobex.campusm.`object`

import android.content.Context

import com.pelnobex.campusm.cmApp

private val authTypes = arrayOf(
        ProfileGroupType.LDAP,
        ProfileGroupType.SSO,
        ProfileGroupType.CMAUTH)

val AUTH_TYPES : Array<ProfileGroupType>
    get() = authTypes

private val anonTypes = arrayOf(
        ProfileGroupType.ANON,
        ProfileGroupType.ANON_REG,
        ProfileGroupType.ADDRESS,
        ProfileGroupType.COUNCIL)

val ANON_TYPES : Array<ProfileGroupType>
    get() = anonTypes

private val editableTypes = arrayOf(
        ProfileGroupType.ANON,
        ProfileGroupType.ANON_REG,
        ProfileGroupType.GUEST)

val EDITABLE_TYPES : Array<ProfileGroupType>
    get() = editableTypes

/**
 * A null receiver gives false, since no editable type equals a null type.
 */
fun ProfileGroup?.canEdit() = EDITABLE_TYPES.any { it == this?.type }

fun ProfileGroup.isAnonType() = ANON_TYPES.contains(this.type)

fun ProfileGroup.isAuthedType() = AUTH_TYPES.contains(this.type)

fun ProfileGroup.containsProfile(profileId: String) =
        this.profiles.any{it.profileId == profileId}

/**
 * Every entry is parsed before the search and must be a map. The result is -1 when no group has
 * this groupId. A match at the third entry gives 2.
 */
fun ProfileGroup.findIndex(inCollection: List<Any>): Int =
    inCollection.map{
        ProfileParser.parseProfileGroup(it as HashMap<String, *>)
    }.indexOfFirst {
        it.groupId == this.groupId
    }

fun ProfileGroup.findIndexInApp(app: cmApp): Int = findIndex(app.profileGroups)

fun Collection<Profile>.findProfile(id: String) = filter{ it.profileId == id }

fun ProfileGroup.getAllowedProfiles(app: cmApp): List<Profile> {
    return this.profiles.filter { it.matchesRoles(app) }
}

fun ProfileGroup.isSocialLogin(): Boolean = !this.socialLoginRedirect.isNullOrEmpty()

/**
 * Returns the first group, in stored order, whose profiles include the app's current profileId, or
 * null if none does.
 */
fun getCurrentProfileGroup(context: Context): ProfileGroup? {
    val app = (context.applicationContext as cmApp)
    app.profileGroups.map {
        ProfileParser.parseProfileGroup(it as HashMap<String, *>)
    }.forEach {
        if(it.profiles.any { it.profileId == app.profileId }) {
            return it
        }
    }
    return null
}

/**
 * A doneStartup key may be either the group id or one of its profile ids, and either one counts as
 * logged in. A null map gives false.
 */
fun ProfileGroup.hasLoggedIn(app: cmApp) : Boolean {
    return when { app.doneStartup == null -> false
        app.doneStartup.containsKey(this.groupId) -> true
        this.profiles.map { it.profileId }.any { app.doneStartup.containsKey(it) } -> true
        else -> false
    }
}

/**
 * A profile with no matchingRoles is open to every user. Otherwise one role shared with
 * userAppRoles is enough, so an empty roles collection matches no one.
 */
fun Profile.matchesRoles(app: cmApp): Boolean {
    val roles = this.matchingRoles
    if (roles == null) {
        return true
    }
    return roles.any { role -> app.userAppRoles.any { it == role } }
}
