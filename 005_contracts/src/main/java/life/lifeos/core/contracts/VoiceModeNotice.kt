/*
 * A voice-mode notice holds a kind and an optional seconds value, which defaults to null when
 * omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceModeNotice(
    @SerialName("kind")
    val kind: VoiceModeNoticeKind,
    @SerialName("seconds")
    val seconds: Double? = null,
)
