package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Serializable view of a single schedule run; `outcome` is optional and defaults to null.
 */
@Serializable
data class ScheduleRunView(
    val messageId: String,
    val outcome: ScheduleRunOutcome? = null,
    val postedAt: String,
    val roomId: String,
    val runId: String,
    val summary: String,
)
