/*
 * Holds one command argument's schema for kotlinx.serialization: length and numeric bounds are
 * optional and decode to null when absent, while required and type must always be present.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NativeChatCommandDescriptorArgumentsValue (
    @SerialName("maxLength")
    val maxLength: Double? = null,
    @SerialName("maximum")
    val maximum: Double? = null,
    @SerialName("minLength")
    val minLength: Double? = null,
    @SerialName("minimum")
    val minimum: Double? = null,
    @SerialName("required")
    val required: Boolean,
    @SerialName("type")
    val type: NativeChatCommandDescriptorArgumentsValueType
)
