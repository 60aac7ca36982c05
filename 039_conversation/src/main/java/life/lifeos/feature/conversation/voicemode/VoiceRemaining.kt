package life.lifeos.feature.conversation.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.StringKeys

/**
 * The hold's remaining time, shown as a clock hint only while there is time left.
 * Nothing is shown when the time is unknown or has run out.
 */
@Composable
internal fun VoiceRemaining(seconds: Double?) {
    // Null, zero or negative seconds return before anything is drawn, hiding the hint. toInt()
    // drops the fraction, so 59.9 seconds is formatted as 59.
    val remaining = seconds?.takeIf { it > 0.0 } ?: return
    StatusLine(
        text = text(
            StringKeys.voiceModeRemaining,
            mapOf("duration" to DurationFormat.clock(remaining.toInt())),
        ),
        modifier = Modifier.testTag("voice-mode-remaining"),
        tone = StatusLineTone.Hint,
        announced = false,
    )
}
