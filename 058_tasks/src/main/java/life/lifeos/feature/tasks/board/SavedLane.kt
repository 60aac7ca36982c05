package life.lifeos.feature.tasks.board

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.contracts.ExecutionBoardTotal

/**
 * One lane's cached page — persisted shape.
 */
@Serializable
data class SavedLane(
    val lane: String,
    val cards: List<ExecutionBoardCard>,
    val nextBefore: String? = null,
    val total: ExecutionBoardTotal? = null,
)
