/*
 * Holds user details as nullable, defaulted fields, so a User can be built with any field missing,
 * including none.
 */
package com.talnenia.connect.admin.model.search

data class User(
    val lastLogin: String? = null,
    val deletedAt: Any? = null,
    val password: String? = null,
    val organisations: List<OrganisationsItem>? = null,
    val updatedAt: String? = null,
    val phone: String? = null,
    val V: Int? = null,
    val name: String? = null,
    val createdAt: String? = null,
    val extras: Extras? = null,
    val id: String? = null,
    val fcmToken: String? = null,
)
