/*
 * Turns a finished voice session into localized text: a record sentence with the spoken duration,
 * and an audio call-record face, never marked missed, whose title names the agent. The title falls
 * back to the generic ended title when the localizer lacks the agent-aware key.
 */
package life.lifeos.core.featurekit

import kotlin.math.roundToInt
import kotlin.math.roundToLong
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.RoomMessageVoiceSession
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Negative durations clamp to zero before rounding to whole seconds, so 12.6 becomes 13.
 */
internal fun Localizer.voiceSessionRecord(summary: RoomMessageVoiceSession): String =
    text(
        StringKeys.conversationCallRecordCompleted,
        mapOf(
            "kind" to text(StringKeys.voiceModeEndedTitle),
            "duration" to spokenDuration(summary.durationSec.coerceAtLeast(0.0).roundToLong()),
        ),
    )

internal fun Localizer.voiceSessionFace(
    summary: RoomMessageVoiceSession,
    agent: String?,
): CallRecordFace {
    // Rounds without clamping, and a result of 0 or below leaves the face without a clock: 0.4
    // seconds rounds to 0 and shows nothing.
    val duration = summary.durationSec.roundToInt()
    return CallRecordFace(
        media = CallMedia.Audio,
        missed = false,
        title = voiceSessionTitle(agent),
        duration = duration.takeIf { it > 0 }?.let(DurationFormat::clock),
    )
}

private fun Localizer.voiceSessionTitle(agent: String?): String {
    val name = agent?.takeIf { it.isNotBlank() } ?: DEFAULT_AGENT_NAME
    return if (contains(VOICE_RECORD_TITLE)) {
        text(VOICE_RECORD_TITLE, mapOf("agent" to name))
    } else {
        text(StringKeys.voiceModeEndedTitle)
    }
}

private val VOICE_RECORD_TITLE = StringKey("voiceMode.record.title")

// Used when the agent name is missing or blank.
private const val DEFAULT_AGENT_NAME = "LifeOS"
