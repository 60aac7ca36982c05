package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Envelope around an optional [VoiceSession]. A missing `session` key decodes
 * as `null`, and `null` is still written out when encoding.
 */
@Serializable
data class ActiveVoiceSessionResponse(
    @SerialName("session")
    @EncodeDefault
    val session: VoiceSession? = null,
)
