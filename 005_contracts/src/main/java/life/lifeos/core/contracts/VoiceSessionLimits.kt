/*
 * Holds a voice session's time limits in seconds; @EncodeDefault makes remainingDailySeconds
 * appear in serialized output even when left at its null default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class VoiceSessionLimits(
    val maxSessionSeconds: Double,
    @EncodeDefault
    val remainingDailySeconds: Double? = null,
    val warnBeforeEndSeconds: Double,
)
