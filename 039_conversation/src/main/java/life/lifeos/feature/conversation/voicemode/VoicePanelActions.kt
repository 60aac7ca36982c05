/*
 * Shows the voice panel's action buttons: an outline button for opening the request whenever the
 * host offers one, and a danger stop button only while work runs and the host has a stop action.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun VoicePanelActions(
    host: VoicePanelHost,
    working: Boolean,
) {
    VoicePanelReveal(host.openRequest != null) {
        // The click reads host.openRequest again when tapped and does nothing if it is null.
        // remember(host) keeps one lambda per host.
        LifeOSButton(
            title = text(StringKeys.voiceModeActionOpenRequest),
            onClick = remember(host) { { host.openRequest?.invoke() } },
            testId = "voice-mode-open-request",
            kind = ButtonKind.Outline,
            size = ButtonSize.Small,
            icon = IconName.ARROW_RIGHT,
            enabled = host.openRequest != null,
        )
    }
    VoicePanelReveal(working && host.stop != null) {
        // A missing stop control counts as not pending. It also disables the button, because null
        // == false is false.
        LifeOSButton(
            title = text(StringKeys.voiceModeActionStopWork),
            onClick = remember(host) { { host.stop?.stop?.invoke() } },
            testId = "voice-mode-stop-work",
            kind = ButtonKind.Danger,
            size = ButtonSize.Small,
            icon = IconName.STOP,
            busy = host.stop?.control?.pending ?: false,
            enabled = host.stop?.control?.disabled == false,
        )
    }
}
