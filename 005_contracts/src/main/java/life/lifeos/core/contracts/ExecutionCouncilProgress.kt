package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Aggregate progress for a council executor. `total` defaults to 3 and is
 * always encoded, even when left at its default.
 */
@Serializable
data class ExecutionCouncilProgress(
    val answered: Double,
    @EncodeDefault val total: Long = 3L,
)
