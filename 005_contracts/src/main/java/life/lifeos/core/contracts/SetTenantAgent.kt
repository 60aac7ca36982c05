package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Request to turn the tenant's agent on or off.
@Serializable
public data class SetTenantAgent(
    @SerialName("enabled")
    public val enabled: Boolean,
)
