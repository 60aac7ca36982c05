package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Copy source to destination.
 */
@Serializable
data class FileIntentCopy(
    val destination: FileDestination,
    val file: FileRef,
    val name: String? = null,
) : FileIntent
