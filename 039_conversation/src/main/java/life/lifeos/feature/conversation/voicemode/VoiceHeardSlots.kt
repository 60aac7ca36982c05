/*
 * Holds the muted status line shown while the agent corrects what was heard, as a composable value
 * that callers place in their slots.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Each value here is one shared composable lambda, so every caller reuses the same instance.
 */
internal object VoiceHeardSlots {

/**
 * Stored in a val, so the lambda is created once when the object loads.
 */
internal val correctingLine: @Composable () -> Unit = @Composable {
    // Muted tone and a fixed tag, so the line can be found by tag.
    StatusLine(
    // Shown while the agent corrects what was heard.
    text = text(key = StringKeys.voiceModeConfirmCorrecting),
    modifier = Modifier.testTag("live-agent-correcting"),
    tone = StatusLineTone.Muted,
)
}

}
