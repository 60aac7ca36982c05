/*
 * Interval cadence variant whose payload is a minute count under "minutes".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScheduleCadenceInterval(@SerialName("minutes") val minutes: Long) : ScheduleCadence
