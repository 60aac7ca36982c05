package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One named capability with a short [summary]; [granted] tells whether it is allowed.
 */
@Serializable
data class CapabilityOption(
    @SerialName("granted")
    val granted: Boolean,
    @SerialName("name")
    val name: String,
    @SerialName("summary")
    val summary: String,
)
