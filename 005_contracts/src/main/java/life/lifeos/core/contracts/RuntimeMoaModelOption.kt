/*
 * Describes one selectable model as a serializable record whose JSON keys match its property
 * names; unavailableReason defaults to null, so input without that key still decodes.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeMoaModelOption(
    @SerialName("available")
    val available: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("model")
    val model: String,
    @SerialName("name")
    val name: String,
    @SerialName("provider")
    val provider: String,
    @SerialName("unavailableReason")
    val unavailableReason: RuntimeMoaModelOptionUnavailableReason? = null,
)
