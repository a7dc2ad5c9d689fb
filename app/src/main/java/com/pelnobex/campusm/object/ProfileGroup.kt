/*
 * Groups profiles under an id with sort order, type and subtype, plus optional auth access,
 * service access and social login redirect.
 */
package com.pelnobex.campusm.`object`

data class ProfileGroup(val groupId : String, val sortOrder : Int, val profiles : Collection<Profile>,
                        val description : String, val authAccess : GroupAuthAccess?,
                        val type: ProfileGroupType, val subType : String?, val serviceAccessId : String?,
                        val socialLoginRedirect: String?)
