package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ComposerButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState

/**
 * The voice state of [voice]'s session when it belongs here, otherwise null.
 */
@Composable
internal fun ownVoiceState(voice: ConversationVoice): VoiceModeState? {
    val state by voice.state.collectAsStateWithLifecycle()
    // A state from a session that isn't here reads as null.
    return if (voice.here(state)) state else null
}

/**
 * Re-reads the voice quota whenever the room, the session's activity or the server's voice mode
 * support changes, and turns a refusal that belongs here into an error toast before dismissing it.
 */
@Composable
internal fun VoiceModeEffects(voice: ConversationVoice, room: RoomInfo?) {
    val state by voice.state.collectAsStateWithLifecycle()
    val toasts = LocalAppServices.current.toasts
    val localizer = LocalLocalizer.current
    val features by voice.features.collectAsStateWithLifecycle()
    // Keyed on the room id and a boolean, so other changes to the room or to unrelated server
    // features don't trigger a re-read.
    LaunchedEffect(room?.id, state.isActive, features.contains(ServerFeature.VoiceMode)) {
        // No re-read while a session is active.
        if (!state.isActive) voice.refresh()
    }
    LaunchedEffect(state) {
        val refused = state as? VoiceModeState.Refused ?: return@LaunchedEffect
        // A refusal from a session owned by another conversation is left alone, so it gets no
        // toast or dismissal here.
        if (!voice.here(refused)) return@LaunchedEffect
        val message = localizer.text(
            VoiceModeTexts.refusal(refused.code, localizer::contains),
        )
        toasts.show(message, ToastCenter.Kind.Error)
        voice.dismiss()
    }
}

/**
 * The remaining daily quota line under the composer, shown unless [VoiceWave] is Hidden.
 */
@Composable
internal fun VoiceQuota(voice: ConversationVoice, room: RoomInfo?) {
    val status by voice.status.collectAsStateWithLifecycle()
    val features by voice.features.collectAsStateWithLifecycle()
    // Same visibility check as VoiceWaveButton, so the quota line and the button appear together.
    if (VoiceWave.of(room, status, features.contains(ServerFeature.VoiceMode)) == VoiceWave.Hidden) return
    VoiceRemaining(status?.remainingDailySeconds)
}

/** The composer's button that starts voice mode through [starter], shown unless [VoiceWave] is Hidden. */
@Composable
internal fun VoiceWaveButton(voice: ConversationVoice, room: RoomInfo?, starter: VoiceStarter) {
    val status by voice.status.collectAsStateWithLifecycle()
    val features by voice.features.collectAsStateWithLifecycle()
    if (VoiceWave.of(room, status, features.contains(ServerFeature.VoiceMode)) == VoiceWave.Hidden) return
    ComposerButton(
        icon = IconName.WAVEFORM,
        action = ChatAction(
            label = text(StringKeys.voiceModeStart),
            testId = "composer-voice-mode",
            perform = remember(starter) { { starter.start(VoiceModeTrigger.Button) } },
        ),
    )
}
