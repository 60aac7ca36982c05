package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Create a folder.
 */
@Serializable
data class FileIntentCreateFolder(
    val destination: FileDestination,
    val name: String,
) : FileIntent
