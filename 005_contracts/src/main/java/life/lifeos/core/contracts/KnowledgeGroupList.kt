/*
 * Wraps knowledge groups in one kotlinx-serializable list object.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Serializes groups as one ordered list, keeping duplicates.
 */
@Serializable
data class KnowledgeGroupList(
    val groups: List<KnowledgeGroup>
)
