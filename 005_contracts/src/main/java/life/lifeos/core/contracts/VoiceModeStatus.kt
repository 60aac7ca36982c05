package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Whether voice mode can be used right now. `reason` explains why it is unavailable.
 */
@Serializable
public data class VoiceModeStatus(
    /** The currently-open session, if any. */
    @EncodeDefault val activeSession: VoiceSession? = null,
    val available: Boolean,
    /** Maximum length of a single session, in seconds. */
    val maxSessionSeconds: Double,
    @EncodeDefault val reason: VoiceModeUnavailableReason? = null,
    /** Remaining daily allowance in seconds, if known. */
    @EncodeDefault val remainingDailySeconds: Double? = null,
)
