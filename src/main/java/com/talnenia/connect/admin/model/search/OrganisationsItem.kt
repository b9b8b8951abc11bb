/*
 * An organisation's id and display name as the backend returns them.
 */
package com.talnenia.connect.admin.model.search

data class OrganisationsItem(
    val id: String? = null,
    val name: String? = null
)
