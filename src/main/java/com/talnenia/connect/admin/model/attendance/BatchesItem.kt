/*
 * A batch as the backend returns it: id, name, visibility and code.
 */
package com.talnenia.connect.admin.model.attendance

data class BatchesItem(
    val _id: String? = null,
    val name: String? = null,
    val isPublic: Boolean? = null,
    val batchCode: String? = null
)
