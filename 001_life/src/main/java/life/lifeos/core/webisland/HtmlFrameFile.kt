/*
 * Carries one file's path, MIME type and raw bytes.
 */
package life.lifeos.core.webisland

class HtmlFrameFile(
    val path: String,
    val mime: String,
    val bytes: ByteArray
)
