/*
 * Builds the voice-mode live strip from the current state. It derives a mute flag, gets camera and
 * screen actions from rememberVoiceSightButtons, then lays out sight buttons, glasses buttons,
 * mute and end in that order, with clicks routed to controls.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LiveStrip
import life.lifeos.core.designsystem.LiveStripLook
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.voicemode.VoiceLiveLine
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeState

/**
 * The live strip shown during voice mode: sight buttons, glasses buttons,
 * then mute and hang-up.
 */
@Composable
internal fun VoiceRow(controls: VoiceControls, state: VoiceModeState, host: VoicePanelHost) {
    // Only Starting and Live carry a muted flag, so any other state is shown as unmuted.
    val muted = when (state) {
        is VoiceModeState.Starting -> state.muted
        is VoiceModeState.Live -> state.muted
        else -> false
    }
    // Obtained before LiveStrip so that the same buttons object feeds VoiceSightRowButtons.
    val sight = rememberVoiceSightButtons(controls, state, host.sight)
    LiveStrip(
        look = LiveStripLook(
            avatar = AvatarContent.Lifeos,
            title = text(StringKeys.voiceModeBarTitle),
            status = { fit -> VoiceLiveLine(state = state, testId = "live-agent-status", fit = fit) },
        ),
        modifier = Modifier
            .fillMaxWidth()
            .testTag("live-agent-row"),
    ) {
        VoiceSightRowButtons(controls = controls, state = state, buttons = sight)
        VoiceGlassesButtons(state = state)
        // The icon and label both name the state a tap leads to: when muted, the button shows the
        // off microphone with the unmute label.
        IconButton(
            icon = if (muted) IconName.MICROPHONE_OFF else IconName.MICROPHONE,
            label = text(if (muted) StringKeys.voiceModeActionUnmute else StringKeys.voiceModeActionMute),
            testId = "live-agent-mute",
            onClick = controls::toggleMute,
            tint = Palette.inkSecondary,
        )
        IconButton(
            icon = IconName.PHONE,
            label = text(StringKeys.voiceModeActionEnd),
            testId = "live-agent-end",
            onClick = controls::end,
            tint = Palette.danger,
        )
    }
}
