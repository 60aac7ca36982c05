/*
 * Serializable version record; lineage may be omitted from input and then decodes as null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class RoomArtifactVersion(
    val lineage: List<String>? = null,
    val number: Double,
    val revises: String,
)
