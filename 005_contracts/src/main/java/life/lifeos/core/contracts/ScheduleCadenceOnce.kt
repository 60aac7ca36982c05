/*
 * One-off cadence variant that keeps its run time as a plain string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScheduleCadenceOnce(@SerialName("runAt") val runAt: String) : ScheduleCadence
