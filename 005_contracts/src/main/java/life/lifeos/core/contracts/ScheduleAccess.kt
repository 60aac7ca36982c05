/*
 * Serializable payload whose only field is a service string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleAccess(
    val service: String,
)
