/*
 * Holds the notice line of the voice panel as a composable value. Its receiver is an
 * AnimatedContentScope, so it can serve as content that is switched by notice key; the body never
 * touches the scope.
 */
package life.lifeos.feature.conversation.voicemode

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey

/**
 * Every caller gets the same single lambda instance.
 */
internal object VoicePanelMotionSlots {

/**
 * Called with the current notice key; a null key draws nothing, so switching to no notice leaves
 * an empty slot.
 */
internal val noticeLine: @Composable AnimatedContentScope.(StringKey?) -> Unit = @Composable f@{ shown ->
    // Nothing is shown when there is no notice.
    if (shown == null) {
        // The label returns from the lambda only, so a null key leaves the slot composed but
        // empty.
        return@f
    }
    // The notice uses the info tone, setting it apart from the muted and hint lines elsewhere.
    StatusLine(
        text = text(key = shown),
        modifier = Modifier.testTag("voice-mode-notice"),
        tone = StatusLineTone.Info,
        false,
    )
}

}
