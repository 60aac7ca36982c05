package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Refers to the new content by upload id instead of carrying the bytes itself.
 */
@Serializable
data class FileIntentReplaceContent(
    val file: FileRef,
    /** The upload that supplies the new content. */
    val uploadId: String,
) : FileIntent
