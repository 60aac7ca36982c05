/*
 * Serializable record of one action: its kind, at string, id and status. @EncodeDefault makes
 * reason, target and title be written as null even when left at default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class VoiceAppAction(
    val action: VoiceAppActionAction,
    val at: String,
    val id: String,
    @EncodeDefault
    val reason: VoiceAppActionReason? = null,
    val status: VoiceAppActionStatus,
    @EncodeDefault
    val target: String? = null,
    @EncodeDefault
    val title: String? = null,
)
