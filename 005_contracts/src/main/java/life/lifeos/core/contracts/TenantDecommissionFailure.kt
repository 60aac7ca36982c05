package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Failure of a tenant decommission: `code` carries a machine-readable reason and `step`
 * names the step that failed when one applies.
 */
@Serializable
data class TenantDecommissionFailure(
    @SerialName("code")
    val code: String,
    @SerialName("step")
    @EncodeDefault
    val step: TenantDecommissionStep? = null,
)
