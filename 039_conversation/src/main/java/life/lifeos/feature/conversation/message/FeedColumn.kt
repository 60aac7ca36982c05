/*
 * Works out width limits and side padding for conversation message rows, and lays out a row with
 * an optional avatar mark before its content. feedColumnMax takes whichever is wider, the bubble
 * max width or the agent work card width. messageColumnMax uses the assistant bubble limit for
 * Feed spans and that wider value for every other span. rowInset pads the side away from the row's
 * alignment, and markIndent gives the avatar-plus-gap offset.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import life.lifeos.core.artifacts.ArtifactSpan
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.bubbleMaxWidth

@Composable
@ReadOnlyComposable
fun feedColumnMax(): Dp =
    maxOf(bubbleMaxWidth(), Metrics.agentWorkCardWidth)

@Composable
fun messageColumnMax(span: ArtifactSpan): Dp =
    when (span) {
        ArtifactSpan.Feed -> Metrics.bubbleMaxWidthAssistant
        else -> feedColumnMax()
    }

fun rowInset(
    side: Alignment.Horizontal,
    span: ArtifactSpan,
): Modifier =
    when {
        // The End check runs first, so an End-aligned row gets start padding even when its span is
        // Feed.
        side == Alignment.End -> Modifier.padding(start = Spacing.step6)
        span == ArtifactSpan.Feed -> Modifier
        else -> Modifier.padding(end = Spacing.step6)
    }

/** Width of the sender avatar plus the gap beside it. */
val markIndent: Dp
    get() = LayoutMetrics.chatSenderAvatar + Spacing.step2

@Composable
fun MarkedRow(
    mark: AvatarContent?,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // With no mark nothing is drawn and no gap is added, so the content starts at the row's
        // own edge.
        if (mark != null) {
            AvatarStamp(
                content = mark,
                modifier = Modifier.testTag("message-agent-mark"),
                size = AvatarSize.Md,
            )
        }
        content()
    }
}
