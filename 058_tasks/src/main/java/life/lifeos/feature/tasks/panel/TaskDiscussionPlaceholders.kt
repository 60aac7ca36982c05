/*
 * Supplies the task discussion's two fixed composable lambdas, created once as object properties:
 * a loading indicator while the discussion opens and a status line when it has no messages.
 */
package life.lifeos.feature.tasks.panel

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Fixed content shown by the task discussion while it opens and when it has no messages. */
internal object TaskDiscussionPlaceholders {
    /**
     * The minimum height keeps the loading state at least one action row tall.
     */
    val opening: @Composable () -> Unit = {
        LoadingState(
            text(StringKeys.conversationTaskDiscussionOpening),
            Modifier.heightIn(min = Metrics.actionRowHeight),
        )
    }

    /**
     * Uses the hint tone and, unlike the opening placeholder, sets no minimum height.
     */
    val empty: @Composable () -> Unit = {
        StatusLine(
            text(StringKeys.conversationTaskDiscussionEmpty),
            tone = StatusLineTone.Hint,
        )
    }
}
