package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The response of the schedule mutation endpoints, carrying the resulting schedule.
 */
@Serializable
data class ScheduleMutationResponse(
    @SerialName("schedule")
    val schedule: ScheduleView,
)
