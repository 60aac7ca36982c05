/*
 * Serializable file intent to export a file as a required mime type, which has no default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileIntentPrepareExport(
    @SerialName("file")
    val file: FileRef,
    @SerialName("mime")
    val mime: String,
) : FileIntent
