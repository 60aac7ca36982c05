/*
 * Carries a serializable snapshot of one scope's runtime relocation status, mostly as strings and
 * flags, with an optional nested relocation receipt.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RuntimeRelocationStatusView(
    @SerialName("admission") public val admission: String,
    @SerialName("appliedConfig") @EncodeDefault val appliedConfig: String? = null,
    @SerialName("appliedGeneration") public val appliedGeneration: String,
    @SerialName("appliedRelease") @EncodeDefault val appliedRelease: String? = null,
    @SerialName("fence") public val fence: String,
    @SerialName("generation") public val generation: String,
    @SerialName("held") public val held: Boolean,
    @SerialName("leasePresent") public val leasePresent: Boolean,
    @SerialName("observedAt") public val observedAt: String,
    @SerialName("phase") public val phase: String,
    @SerialName("relocation") @EncodeDefault val relocation: RuntimeRelocationStatusReceipt? = null,
    @SerialName("scopeId") public val scopeId: String,
)
