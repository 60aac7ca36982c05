/*
 * Serializable reference to one entry in a source, with an optional version that defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileRef(
    val entryId: String,
    val sourceId: String,
    val version: String? = null
)
