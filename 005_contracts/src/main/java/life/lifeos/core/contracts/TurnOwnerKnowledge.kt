/*
 * Serializable wrapper that holds a list of OwnerKnowledgeItem entries.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TurnOwnerKnowledge(
    val fields: List<OwnerKnowledgeItem>
)
