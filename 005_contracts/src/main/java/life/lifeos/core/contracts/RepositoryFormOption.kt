/*
 * Serializable form option that pairs an id with its display label.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryFormOption(
    val id: String,
    val label: String,
)
