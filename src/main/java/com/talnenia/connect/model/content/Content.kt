package com.talnenia.connect.model.content

class ReqFolderWiseContent {
    var folderId: String? = null
}

data class RespFolderWiseContent(
    val files: List<FilesItem?>? = null
)

data class FilesItem(
    val name: String? = null,
    val url: String? = null
)

/** A content folder or a video class of the organisation. */
data class ContentItem(
    val _id: String? = null,
    val name: String? = null
)
