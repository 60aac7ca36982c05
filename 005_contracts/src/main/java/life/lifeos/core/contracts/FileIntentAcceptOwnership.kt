package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Accepts ownership of [file], carrying the given [confirmation]. */
@Serializable
data class FileIntentAcceptOwnership(
    @SerialName("confirmation") val confirmation: String,
    @SerialName("file") val file: FileRef,
) : FileIntent
