/*
 * Maps each profile group type to the string found in the "type" field of the group data. GUEST is
 * read from "GROUP", and LDAP from "AUTHGROUP".
 */
package com.pelnobex.campusm.`object`

enum class ProfileGroupType(val type: String){
    ANON("ANON"),
    GUEST("GROUP"),
    ANON_REG("ANONREG"),
    ADDRESS("ADDRESS"),
    COUNCIL("COUNCIL"),
    LDAP("AUTHGROUP"),
    SSO("SSOGROUP"),
    CMAUTH("CMAUTH"),
    OAUTH("OAUTH");

    companion object {
        // Unknown type names fall back to LDAP
        fun getByValue(typeName: String): ProfileGroupType {
            return ProfileGroupType.values().find { it.type == typeName } ?: LDAP
        }
    }
}
