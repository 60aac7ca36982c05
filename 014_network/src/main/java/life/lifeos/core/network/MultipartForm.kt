/*
 * Builds a multipart/form-data body in memory. Fields and files are kept in one list in insertion
 * order, and encoded writes each under the boundary, followed by the closing boundary.
 */
package life.lifeos.core.network

import java.io.ByteArrayOutputStream
import java.util.UUID

/** A `multipart/form-data` body: text fields and files, in the order they were added. */
class MultipartForm(private val boundary: String = "lifeos-${UUID.randomUUID()}") {
    /**
     * Holds name-value Pairs for fields and FileParts for files; encoded tells them apart by type.
     */
    private val parts = mutableListOf<Any>()

    val contentType: String get() = "multipart/form-data; boundary=$boundary"

    fun addField(name: String, value: String) {
        parts += name to value
    }

    fun addFile(part: FilePart) {
        parts += part
    }

    /** The encoded body; names are quoted with `"`, CR and LF percent-escaped. */
    fun encoded(): ByteArray {
        val out = ByteArrayOutputStream()
        fun write(text: String) = out.write(text.encodeToByteArray())
        for (part in parts) {
            write("--$boundary\r\n")
            when (part) {
                is FilePart -> {
                    write("Content-Disposition: form-data; name=\"${quoted(part.name)}\"; filename=\"${quoted(part.fileName)}\"\r\n")
                    write("Content-Type: ${part.mimeType}\r\n\r\n")
                    out.write(part.data)
                }
                is Pair<*, *> -> {
                    write("Content-Disposition: form-data; name=\"${quoted(part.first as String)}\"\r\n\r\n")
                    write(part.second as String)
                }
            }
            // Ends each part's content, which itself carries no trailing line break.
            write("\r\n")
        }
        // The trailing dashes close the body.
        write("--$boundary--\r\n")
        return out.toByteArray()
    }

    /**
     * Example: a"b becomes a%22b, so a name can't end its quoted value or break a header line.
     */
    private fun quoted(value: String): String =
        value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A")

    /** One file: the form field [name], the file's name, its type and its bytes. */
    class FilePart(
        val name: String,
        val fileName: String,
        val mimeType: String,
        val data: ByteArray,
    )
}
