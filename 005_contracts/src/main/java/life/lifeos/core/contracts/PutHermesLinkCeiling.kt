/*
 * Serializable body pairing an ExternalAgentCeiling with a Long revision; both keys are required
 * when decoding.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PutHermesLinkCeiling(
    @SerialName("ceiling")
    val ceiling: ExternalAgentCeiling,
    @SerialName("revision")
    val revision: Long,
)
