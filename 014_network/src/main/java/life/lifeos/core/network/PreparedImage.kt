package life.lifeos.core.network

/** An image ready to upload: the encoded bytes, their encoding, and their pixel dimensions. */
class PreparedImage(
    val bytes: ByteArray,
    val encoding: ImageEncoding,
    val width: Int,
    val height: Int,
) {
    /** Content-Type of [bytes]. */
    val mime: String get() = encoding.mime

    /** A `<stem>.<ext>` file name for a multipart part. */
    fun fileName(stem: String): String = "$stem.${encoding.extension}"
}
