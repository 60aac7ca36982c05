/*
 * Cron cadence variant that carries its expression as one JSON field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScheduleCadenceCron(@SerialName("expression") val expression: String) : ScheduleCadence
