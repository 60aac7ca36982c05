/*
 * A serializable record of five wire fields, each under its own property name: three Booleans
 * (changed, enabled, stopFailed) and two Doubles (stopped, notStoppable).
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TenantAgentSwitch(
    @SerialName("changed")
    val changed: Boolean,
    @SerialName("enabled")
    val enabled: Boolean,
    @SerialName("notStoppable")
    val notStoppable: Double,
    @SerialName("stopFailed")
    val stopFailed: Boolean,
    @SerialName("stopped")
    val stopped: Double,
)
