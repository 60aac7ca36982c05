package life.lifeos.feature.studio.model

/**
 * The bytes of a Work, with its file name and optional MIME type.
 */
class WorkFile(
    val name: String,
    val mime: String?,
    val bytes: ByteArray,
)
