/*
 * Turns loosely typed maps into Profile, ProfileGroup and GroupAuthAccess objects. A nested value
 * may come as one map or as a collection, so toArray turns it into a collection before each item
 * is parsed. Required fields are cast to non-null types, so a missing or mistyped field throws.
 * Optional fields are cast to nullable types.
 */
package com.pelnobex.campusm.`object`

import com.pelnobex.campusm.Dbg
import com.pelnobex.campusm.util.timetable.util.convertDateString

object ProfileParser {

    const val TAG = "ProfileParser"

    fun parseAuthAccess(access: HashMap<String, *>?): GroupAuthAccess? {
        if(access == null){
            return null
        }
        return GroupAuthAccess(
            access["accessType"] as String?,
            access["authUsername"] as String?,
            access["authPrompt"] as String?,
            access["authEndpoint"] as String?,
            access["ldapServiceAccess"] as String?,
            access["authFailureMessage"] as String?,
            access["authEndpointProxyUrl"] as String?,
            access["authPassword"] as String?)
    }

    fun parseProfile(profileMap: HashMap<String, *>): Profile {
        return Profile(
            profileMap["profileId"] as String,
            convertDateString(profileMap["pocketGuideUpdated"] as String?)!!,
            profileMap["languagePackId"] as String?,
            profileMap["description"] as String?,
            profileMap["tutorialRootPGCode"] as String?,
            profileMap["splashImage"] as String?,
            toArray(profileMap["matchingRoles"], "roleName"))
    }

    fun parseProfileGroup(profileGroupMap: HashMap<String, *>): ProfileGroup {
        return ProfileGroup(
            profileGroupMap["groupId"] as String,
            (profileGroupMap["sortOrder"] as String).toInt(),
            parseProfiles(profileGroupMap["profiles"]),
            profileGroupMap["description"] as String,
            parseAuthAccess(profileGroupMap["authAccess"] as HashMap<String, *>?),
            ProfileGroupType.getByValue(profileGroupMap["type"] as String),
            profileGroupMap["subtype"] as String?,
            profileGroupMap["serviceAccessId"] as String?,
            profileGroupMap["socialLoginRedirect"] as String?
                )
    }

    /**
     * A collection, or a map holding a "profile" key, goes through toArray. Any other map goes to
     * the fallback branch, whose errors are logged and give an empty list. A value of any other
     * kind also gives an empty list.
     */
    private fun parseProfiles(profiles: Any?): List<Profile> {
        if((profiles is HashMap<*, *> && profiles.containsKey("profile"))
                || profiles is Collection<*>){
            return toArray<HashMap<String, *>>(profiles, "profile").map { parseProfile(it) }
        }
        try {
            if (profiles is HashMap<*, *>) {
                return listOf(parseProfile(profiles["HashMap"] as HashMap<String, *>))
            }
        } catch (e: Exception) {
            Dbg.e(TAG, "error parsing ProfileGroup profiles", e)
        }
        return emptyList()
    }

    /**
     * Element types are not checked here, so a wrong element type fails only when it is used.
     * {"profile": x} gives [x], {"profile": [a, b]} gives [a, b], and a map without the key gives
     * an empty list.
     */
    fun<T>toArray(value: Any?, searchKey: String): Collection<T> {
        when (value) {
            is Collection<*> -> return value as Collection<T>
            is HashMap<*, *> -> {
                val obj = value.get(searchKey) ?: return emptyList()
                return if (obj is Collection<*>) obj as Collection<T> else listOf(obj as T)
            }
            else -> return emptyList()
        }
    }

}
