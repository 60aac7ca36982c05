/*
 * Serializable response body that carries a list of schedule views under the JSON key "schedules".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ListSchedulesResponse(
    @SerialName("schedules")
    val schedules: List<ScheduleView>,
)
