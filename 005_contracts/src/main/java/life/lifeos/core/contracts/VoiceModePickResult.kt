/*
 * Serializable pick outcome carrying one status, written under the key "status".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class VoiceModePickResult(
    @SerialName("status") val status: VoiceModePickResultStatus,
)
