/*
 * Nullable, defaulted fields let each value be absent when built.
 */
package com.talnenia.connect.admin.model.search

data class Batch(
    val deletedAt: Any? = null,
    val name: String? = null,
    val id: String? = null
)
