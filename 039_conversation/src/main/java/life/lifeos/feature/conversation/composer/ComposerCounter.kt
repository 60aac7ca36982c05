/*
 * Renders a status line under the composer that counts down the characters left, then switches to
 * an error tone showing the overflow once the draft exceeds `ComposerRules.CHARACTER_LIMIT`.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

// Character counter, shown only once the draft nears the 16000 limit; an error line past it.
@Composable
internal fun ComposerCounter(composer: ComposerModel) {
    // The counter recomposes as the draft changes, but only while the lifecycle is at least
    // started.
    val draft by composer.text.collectAsStateWithLifecycle()
    val count = ComposerRules.length(draft)
    // Below the threshold nothing is emitted, so the counter takes no space.
    if (count < ComposerRules.COUNTER_FROM) return
    val excess = ComposerRules.excess(draft)
    // Only a positive excess counts as over; zero or less keeps the muted countdown.
    val over = excess > 0
    val label =
        if (over) text(StringKeys.nativeComposerTooLong, mapOf("limit" to ComposerRules.CHARACTER_LIMIT, "excess" to excess))
        else text(StringKeys.nativeComposerCharactersLeft, mapOf("count" to ComposerRules.CHARACTER_LIMIT - count))
    StatusLine(
        label,
        Modifier.padding(horizontal = Spacing.step4).testTag("composer-counter"),
        if (over) StatusLineTone.Error else StatusLineTone.Muted,
    )
}
