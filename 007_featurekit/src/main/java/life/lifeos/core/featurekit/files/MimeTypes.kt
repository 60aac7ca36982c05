/*
 * Translates between file-name extensions and MIME types through one table, so both directions
 * stay consistent. A name is looked up by the text after its last dot, lowercased, so "photo.JPG"
 * gives image/jpeg; a name with no dot or an unlisted extension gives the generic binary type. The
 * reverse lookup drops any parameters after a semicolon and gives null for unknown types. Because
 * the entries are reversed before being turned around, the first extension listed wins, so
 * image/jpeg maps back to jpg.
 */
package life.lifeos.core.featurekit.files

/** File types by name extension, both ways. */
object MimeTypes {
    private const val GENERIC = "application/octet-stream"

    /**
     * Keys must stay unique, because mapOf keeps only the last value for a repeated key.
     */
    private val byExtension = mapOf(
        "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
        "webp" to "image/webp", "heic" to "image/heic", "heif" to "image/heif", "bmp" to "image/bmp",
        "svg" to "image/svg+xml", "tif" to "image/tiff", "tiff" to "image/tiff",
        "mp4" to "video/mp4", "mov" to "video/quicktime", "webm" to "video/webm", "mkv" to "video/x-matroska",
        "ogg" to "audio/ogg", "opus" to "audio/opus", "mp3" to "audio/mpeg", "m4a" to "audio/mp4",
        "wav" to "audio/wav", "flac" to "audio/flac",
        "pdf" to "application/pdf", "txt" to "text/plain", "md" to "text/markdown", "csv" to "text/csv",
        "html" to "text/html", "htm" to "text/html", "json" to "application/json", "xml" to "application/xml",
        "zip" to "application/zip", "vcf" to "text/vcard", "vcard" to "text/vcard",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "ppt" to "application/vnd.ms-powerpoint",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
    )

    /** The first extension listed for each type. */
    private val byMime = byExtension.entries.reversed().associate { (extension, mime) -> mime to extension }

    /** The type a file name's extension stands for; the generic binary type when unknown. */
    fun ofName(name: String): String =
        byExtension[name.substringAfterLast('.', "").lowercase()] ?: GENERIC

    /** The extension for [mime], parameters ignored; null when unknown. */
    fun extensionOf(mime: String): String? =
        byMime[mime.substringBefore(';').trim().lowercase()]
}
