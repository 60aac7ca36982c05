package life.lifeos.core.featurekit.voicemode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import life.lifeos.core.artifacts.ArtifactPlayback
import life.lifeos.core.artifacts.PlaybackGuard
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.PendingVoiceEnds
import life.lifeos.core.voicemode.VoiceModeCenter
import life.lifeos.core.voicemode.VoiceModePorts
import life.lifeos.core.voicemode.VoiceModeRuntime
import life.lifeos.core.voicemode.flushPendingEnds

/**
 * Assemble the dialogue center away from the player UI: voice-end records that
 * didn't land last time go back to the backend first. Without a voice factory
 * in [parts] there is no center; that is logged and null is returned.
 */
fun assembleVoiceMode(parts: VoiceModeParts, runtime: VoiceModeRuntime, logger: Logger): VoiceModeCenter? {
    val makeVoice = parts.makeVoice ?: return null.also {
        logger.warning("voice_mode_disabled", mapOf("reason" to "media_adapter_missing"))
    }
    val center = VoiceModeCenter(
        VoiceModePorts(parts.api, makeVoice, PendingVoiceEnds(parts.store), parts.platform, parts.sight),
        runtime,
        logger,
    )
    // The flush runs on the runtime scope, so the center is returned before earlier pending ends
    // are resent.
    runtime.scope.launch { center.flushPendingEnds() }
    return center
}

/** Whether a dialogue is running. A missing center counts as not talking. */
val VoiceModeCenter?.talking: Boolean
    get() = this?.state?.value?.isActive ?: false

/**
 * While a dialogue is running, the player has to stand back: its playback is barred
 * with a toast explaining why, and whenever a dialogue becomes active, playback is paused.
 */
fun VoiceModeCenter.silence(playback: ArtifactPlayback, toasts: ToastCenter, localizer: () -> Localizer, scope: CoroutineScope) {
    playback.guard = PlaybackGuard {
        // Read at call time, so the guard follows the latest state without extra bookkeeping.
        val talking = state.value.isActive
        if (talking) toasts.show(localizer().text(StringKeys.voiceModeBlockedPlayback))
        // The toast appears on each blocked attempt; returning false is what bars playback.
        !talking
    }
    scope.launch {
        // distinctUntilChanged plus the filter means pause fires once per switch into an active
        // dialogue, not on every state emission while it stays active.
        state.map { it.isActive }.distinctUntilChanged().filter { it }.collect { playback.pause() }
    }
}
