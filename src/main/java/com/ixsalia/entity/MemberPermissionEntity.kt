/*
 * Holds five member-operation permission flags, each defaulting to false so unspecified
 * permissions are denied.
 */
package com.ixsalia.entity

data class MemberPermissionEntity(
    val hasMemberCreatePermission: Boolean = false,
    val hasMemberEditPermission: Boolean = false,
    val hasMemberDeletePermission: Boolean = false,
    val hasMemberReturnPermission: Boolean = false,
    val hasMemberQueryPermission: Boolean = false
)
