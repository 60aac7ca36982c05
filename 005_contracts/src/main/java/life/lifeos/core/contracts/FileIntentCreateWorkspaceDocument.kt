/*
 * Serializable FileIntent payload requesting a named workspace document of a given MIME type at a
 * destination.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * uploadId defaults to null, so serialized input without that key still decodes.
 */
@Serializable
public data class FileIntentCreateWorkspaceDocument(
    @SerialName("destination")
    val destination: FileDestination,
    @SerialName("mime")
    val mime: String,
    @SerialName("name")
    val name: String,
    @SerialName("uploadId")
    val uploadId: String? = null,
) : FileIntent
