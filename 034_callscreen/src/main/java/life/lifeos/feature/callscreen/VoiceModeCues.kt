/*
 * Watches the voice-mode state flow and turns each transition into a haptic, chime, announcement
 * and error toast. It keeps the previous state, so each cue comes from the old and new pair, and
 * asks VoiceModeCueTell what each channel should do.
 */
package life.lifeos.feature.callscreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.voicemode.VoiceModeCue

/** 语音模式状态切换时给出触觉、提示音、读屏播报,意外结束时弹出错误提示。 */
@Composable
public fun VoiceModeCues(services: AppServices) {
    // Without a voice-mode service there are no cues, so nothing is composed.
    val center = services.voiceMode ?: return
    val haptic = rememberHaptic()
    val feedback = rememberVoiceModeFeedback(services.logger.child("voice-mode-cues"))
    // Updated state lets the running effect read the current localizer without restarting.
    val localizer by rememberUpdatedState(LocalLocalizer.current)
    LaunchedEffect(center, feedback) {
        var last = center.state.value
        center.state.collect { state ->
            VoiceModeCue.between(last, state)?.let { cue ->
                VoiceModeCueTell.haptic(cue)?.let(haptic)
                VoiceModeCueTell.chime(cue)?.let(feedback::chime)
                VoiceModeCueTell.announcement(cue)?.let { feedback.announce(localizer.text(it)) }
                VoiceModeCueTell.lost(state, localizer::contains)?.let {
                    services.toasts.show(localizer.text(it), ToastCenter.Kind.Error) }
            }
            // Advances only after handling, so the next cue is compared against this state.
            last = state
        }
    }
}
