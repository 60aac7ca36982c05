/*
 * Serializable capability request input whose need, suggested and why fields have no defaults, so
 * decoding requires all three.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CapabilityRequestInput(
    @SerialName("need")
    val need: String,
    @SerialName("suggested")
    val suggested: String,
    @SerialName("why")
    val why: String,
)
