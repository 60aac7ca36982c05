/*
 * Serializable FileIntent that carries a file reference together with a confirmation string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileIntentDeletePermanently(
    val confirmation: String,
    val file: FileRef,
) : FileIntent
