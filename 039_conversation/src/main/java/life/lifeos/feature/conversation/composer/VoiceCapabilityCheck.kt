package life.lifeos.feature.conversation.composer

import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import life.lifeos.core.contracts.VoiceCapability
import life.lifeos.core.featurekit.composer.VoiceLimits
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.feature.conversation.model.apiError

/** Delay before the first re-check after a voice-capability read that left
 *  voice disabled. */
private val VOICE_RECHECK_FIRST = 15.seconds

/** Ceiling the re-check delay backs off to. */
private val VOICE_RECHECK_LONGEST = 5.minutes

/** Reads the voice capability and publishes the resulting limits, logging
 *  when transcription is unavailable or the read fails. Cancellation
 *  propagates; other failures are wrapped as [ApiError] and logged.
 *  Returns whether voice is enabled by the current limits. */
internal suspend fun ComposerModel.loadVoiceLimits(): Boolean {
    val result: Result<VoiceCapability> = try {
        Result.success(
            services.api.send(
                Endpoint(HTTPMethod.Get, "/voice/capability", VoiceCapability.serializer(), emptyList()),
            ),
        )
    } catch (e: CancellationException) {
        // Rethrown first so cancelling the caller stops the read instead of being logged as an
        // ApiError and re-checked.
        throw e
    } catch (e: Exception) {
        Result.failure(ApiError.wrap(e))
    }
    result.onSuccess { capability ->
        if (!capability.transcribe) services.logger.warning(
            "voice_transcription_unavailable",
            mapOf("room" to roomId),
        )
        mutableVoiceLimits.value = VoiceLimits.of(capability)
    }.onFailure { failure ->
        services.logger.warning(
            "voice_capability_unavailable",
            mapOf("room" to roomId, "reason" to failure.apiError.logReason),
        )
    }
    // A failed read leaves the previous limits untouched, so this reflects the last successful
    // read.
    return mutableVoiceLimits.value.enabled
}

/** Re-reads the voice capability until voice is enabled, doubling the pause
 *  between reads up to [VOICE_RECHECK_LONGEST]. */
internal suspend fun ComposerModel.watchVoiceLimits() {
    var pause = VOICE_RECHECK_FIRST
    // Stops only once voice is enabled; repeated failures retry until the caller is cancelled.
    while (!loadVoiceLimits()) {
        // Pauses run 15s, 30s, 60s, 120s, 240s, then stay at 300s.
        services.sleeper.sleep(pause)
        pause = minOf(pause * 2, VOICE_RECHECK_LONGEST)
    }
}
