/*
 * Serializable allocation status with a required state and four nullable fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ahead, code and waitedSeconds are always written, even as null, while firstInstall has no
 * EncodeDefault and is omitted when null unless the Json instance encodes defaults.
 */
@Serializable
public data class RuntimeAllocationStatus(
    @SerialName("ahead") @EncodeDefault public val ahead: Double? = null,
    @SerialName("code") @EncodeDefault public val code: String? = null,
    @SerialName("firstInstall") public val firstInstall: Boolean? = null,
    @SerialName("state") public val state: RuntimeAllocationStatusState,
    @SerialName("waitedSeconds") @EncodeDefault public val waitedSeconds: Double? = null,
)
