package life.lifeos.feature.conversation.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.VoiceModeAwaitedInputKind
import life.lifeos.core.contracts.VoiceModeStage
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.voicemode.VoicePickCard
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.core.voicemode.VoicePickPhase

/**
 * The voice-mode panel: what was heard, the pending pick card, the caption, the notices,
 * the camera preview while the session is live, the action row and the voice row.
 */
@Composable
internal fun VoicePanel(
    controls: VoiceControls,
    state: VoiceModeState,
    host: VoicePanelHost,
) {
    // Null whenever the session is not live; every live-only section below then drops out, while
    // the background notice, the action row and the voice row still show.
    val live = state as? VoiceModeState.Live
    Column(
        modifier = Modifier.fillMaxWidth().testTag("voice-mode-panel"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        VoiceHeard(controls = controls, live = live)
        // A pick the agent presented is hosted inline, right in the panel.
        VoicePickSlot(live, host.services)
        VoiceCaption(live)
        // Read from the outer state, so this notice can show even when the session is not live.
        VoicePanelReveal(state.backgroundRefused) {
            VoicePanelNotice(VoiceModeTexts.BACKGROUND)
        }

        if (live != null) VoiceLines(controls, live)

        // Live camera preview, only while the session is live.
        if (live != null) VoiceCameraPreview(sight = live.sight, host = host.sight)

        // ── Action row: session controls. ────────────────────────────────────────
        VoicePanelActions(host = host, working = live?.agent?.stage == VoiceModeStage.Working)
        // Interrupting is offered only while the agent is speaking, not paused and not reconnecting.
        val canInterrupt = live?.agent?.stage == VoiceModeStage.Speaking &&
            live.paused == null && !live.reconnecting
        // Enabled repeats the reveal's condition so the button cannot be pressed once interrupting
        // no longer applies.
        VoicePanelReveal(canInterrupt) {
            LifeOSButton(
                text(StringKeys.voiceModeActionInterrupt),
                testId = "voice-mode-interrupt",
                onClick = remember(controls) { controls::interrupt },
                kind = ButtonKind.Text,
                size = ButtonSize.Small,
                icon = IconName.INTERRUPT,
                enabled = canInterrupt,
            )
        }
        VoiceRow(controls, state, host)
    }
}

/** The agent's verdict lines, in order — notice, audio-taken, camera-closed, clarify. */
@Composable
private fun VoiceLines(controls: VoiceControls, live: VoiceModeState.Live) {
    VoicePanelNotice(VoiceModeTexts.notice(live.agent.notice))
    VoicePanelReveal(live.resumable) { AudioTakenBanner(controls) }
    VoicePanelReveal(live.sight.closed) {
        VoicePanelNotice(VoiceModeTexts.CAMERA_CLOSED)
    }
    VoicePanelReveal(live.agent.awaited?.kind == VoiceModeAwaitedInputKind.Clarify) {
        VoicePanelNotice(VoiceModeTexts.REPLY_HINT)
    }
}

/** Hosts the session's pending pick card inline while there is one and voice mode is available. */
@Composable
private fun VoicePickSlot(live: VoiceModeState.Live?, services: AppServices?) {
    val pick = live?.pick
    val center = services?.voiceMode
    VoicePanelReveal(pick != null && center != null) {
        // The reveal's condition does not narrow types inside its lambda, so both values are
        // checked again here.
        if (pick != null && center != null) {
            // Keying on the pick id gives each new pick a fresh card, so remembered state from the
            // previous pick is not carried over.
            key(pick.id) {
                VoicePickCard(
                    pick = pick,
                    phase = live?.pickPhase ?: VoicePickPhase.Waiting,
                    center = center,
                    services = services,
                )
            }
        }
    }
}

/** Warns that the audio was taken; resume retries and says so when it was refused. */
@Composable
private fun AudioTakenBanner(controls: VoiceControls) {
    val scope = rememberCoroutineScope()
    // Remembered in the banner itself; both flags start false each time the banner enters
    // composition.
    var refused by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    val resume = BannerAction(
        title = text(StringKeys.nativeVoiceModeActionResume),
        testId = "voice-mode-resume",
        icon = IconName.PLAY,
        busy = busy,
        onClick = {
            busy = true
            scope.launch {
                // The button stays busy until resumeAudio returns.
                val began = controls.resumeAudio()
                busy = false
                // Set on every attempt, so a later successful resume clears the refused message.
                refused = began != true
            }
        },
    )
    Banner(
        text = text(
            if (refused) StringKeys.nativeVoiceModePauseAudioBusy else StringKeys.nativeVoiceModePauseAudioTaken,
        ),
        testId = "voice-mode-audio-taken",
        tone = BannerTone.Warning,
        action = resume.beside(),
    )
}
