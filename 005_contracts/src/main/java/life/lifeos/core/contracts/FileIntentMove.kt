/*
 * Serializable FileIntent that pairs a file reference with a destination for it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileIntentMove(
    val destination: FileDestination,
    val file: FileRef,
) : FileIntent
