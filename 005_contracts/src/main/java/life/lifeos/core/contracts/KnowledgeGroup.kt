package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A knowledge group, identified by the room it belongs to.
 */
@Serializable
data class KnowledgeGroup(
    val roomId: String,
    val title: String
)
