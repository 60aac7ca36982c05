package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * A realtime voice session.
 */
@Serializable
public data class VoiceSession(
    /** Call length in seconds. */
    val durationSec: Double,
    @EncodeDefault
    public val endReason: VoiceSessionEndReason? = null,
    @EncodeDefault
    public val endedAt: String? = null,
    /** Session id. */
    val id: String,
    /** Time after which the session ends. */
    val maxUntil: String,
    public val realtime: String? = null,
    /** Room id. */
    val roomId: String,
    public val sight: VoiceSessionSight? = null,
    /** Instant the call started. */
    val startedAt: String,
    val state: VoiceSessionState,
    val trigger: VoiceModeTrigger,
)
