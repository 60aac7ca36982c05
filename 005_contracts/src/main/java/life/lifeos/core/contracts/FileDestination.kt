/*
 * Serializable pair of a parent id and a source id, both plain strings that are not checked.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileDestination(val parentId: String, val sourceId: String)
