/*
 * Serializable answer to a capability request; only state is required, while need, reason and
 * requestId default to null when missing from the input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CapabilityRequestAnswer(
    @SerialName("need")
    val need: String? = null,
    @SerialName("reason")
    val reason: String? = null,
    @SerialName("requestId")
    val requestId: String? = null,
    @SerialName("state")
    val state: String,
)
