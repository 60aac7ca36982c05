/*
 * Holds fixed parts of the voice panel as shared composable values: a warning banner shown when
 * the service refuses, a muted line for sight being off, and a hint line asking about typed
 * answers. Each value carries its own tag.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Each val is created once when the object loads and reused by every caller.
 */
internal object VoicePanelSlots {

/**
 * The banner takes its tag as a parameter, while the status lines below tag through Modifier; each
 * tag string is how that element is looked up.
 */
internal val serviceRefusedBanner: @Composable () -> Unit = @Composable {
    // Uses the warning tone and passes its tag as testId rather than through a modifier.
    Banner(
    text = text(key = StringKeys.nativeVoiceModeServiceRefused),
    testId = "voice-mode-service-refused",
    tone = BannerTone.Warning,
)
}

/**
 * The muted line shown when sight is off.
 */
internal val sightOffLine: @Composable () -> Unit = @Composable {
    // Its tag and muted tone are fixed here, so callers can't restyle it.
    StatusLine(
    text = text(key = StringKeys.voiceModeSightOff),
    modifier = Modifier.testTag("voice-mode-sight-off"),
    tone = StatusLineTone.Muted,
)
}

/**
 * Hint tone sets this line apart from the muted sight-off line above.
 */
internal val typedAnswersLine: @Composable () -> Unit = @Composable {
    // Tagged so the typed-answers question can be found by tag.
    StatusLine(
    text = text(key = StringKeys.voiceModeTypedAnswersQuestion),
    modifier = Modifier.testTag("voice-mode-typed-answers"),
    tone = StatusLineTone.Hint,
)
}

}
