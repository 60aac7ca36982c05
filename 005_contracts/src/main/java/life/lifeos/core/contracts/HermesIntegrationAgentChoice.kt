/*
 * Pairs an agent slug with an ExternalAgentCeiling, and kotlinx.serialization encodes both under
 * their own property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HermesIntegrationAgentChoice(
    @SerialName("ceiling")
    val ceiling: ExternalAgentCeiling,
    @SerialName("slug")
    val slug: String,
)
