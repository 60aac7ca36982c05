/*
 * Serializable video model settings: the effective default, the offered models, a revision and a
 * scope; @EncodeDefault makes model appear in output even when left at its null default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaVideoModelSettings(
    @SerialName("effective")
    val effective: MediaCapabilityVideoDefault,
    @SerialName("model")
    @EncodeDefault
    val model: String? = null,
    @SerialName("models")
    val models: List<MediaModelOption>,
    @SerialName("revision")
    val revision: String,
    @SerialName("scope")
    val scope: MediaVideoModelSettingsScope,
)
