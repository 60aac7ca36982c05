/*
 * Serializable FileIntent that carries only the id of a source.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileIntentDisconnectSource(
    val sourceId: String,
) : FileIntent
