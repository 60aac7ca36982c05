/*
 * Holds a kotlinx-serializable record that pairs a RuntimeScopeDiagnostic with down and reverted
 * flags and four string fields for the failure's time, code, event id and observation event id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeLastUpdateDiagnostic(
    @SerialName("diagnostic")
    val diagnostic: RuntimeScopeDiagnostic,
    @SerialName("down")
    val down: Boolean,
    @SerialName("failedAt")
    val failedAt: String,
    @SerialName("failedCode")
    val failedCode: String,
    @SerialName("failedEventId")
    val failedEventId: String,
    @SerialName("observationEventId")
    val observationEventId: String,
    @SerialName("reverted")
    val reverted: Boolean
)
