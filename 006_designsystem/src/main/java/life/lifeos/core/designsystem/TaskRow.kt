/*
 * Renders one task line: a status mark picked from the task state, a title with an optional muted
 * meta line, and an optional repeat icon, all in one padded row. The row content is built once and
 * then wrapped either by PressableRow, when a click handler is given, or by a Box that merges
 * descendant semantics and carries the test tag. This keeps the layout the same in both cases.
 * TaskStatusMark turns each state into a spinner or a tinted icon.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.icons.IconName

/** A task row: status mark, title, optional meta line and an optional repeat marker.
 * Pressable when [onClick] is given, otherwise a plain merged-semantics container. */
@Composable
public fun TaskRow(
    title: String,
    meta: String?,
    state: TaskRowState,
    testId: String,
    modifier: Modifier = Modifier,
    repeating: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // Kept as a lambda so both wrapper branches below draw the same layout; the caller's modifier
    // goes to the wrapper, while this Row always starts from a fresh Modifier.
    val content: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TaskStatusMark(state)
            // weight(1f) gives the text column all width left after the mark and repeat icon, so a
            // long title ellipsizes instead of pushing the icon out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
            ) {
                LifeOSText(
                    text = title,
                    style = TextStyle.BodyXl,
                    color = Palette.ink,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null meta leaves out the second line entirely rather than showing an empty
                // label.
                if (meta != null) {
                    LifeOSText(
                        text = meta,
                        style = TextStyle.Label,
                        color = Palette.inkMuted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            if (repeating) {
                LifeOSIcon(
                    name = IconName.REPEAT,
                    tone = IconTone.Secondary,
                    size = Metrics.iconSizeCompact,
                )
            }
        }
    }
    // With a handler, the click behaviour and the test tag are handled by PressableRow.
    if (onClick != null) {
        PressableRow(
            onClick = onClick,
            testId = testId,
            modifier = modifier,
            content = content,
        )
    } else {
        // mergeDescendants makes accessibility services read the mark, texts and icon as one node;
        // testTag exposes testId to UI tests.
        Box(
            modifier = modifier.semantics(mergeDescendants = true) {}.testTag(testId),
        ) { content() }
    }
}

@Composable
private fun TaskStatusMark(state: TaskRowState) {
    // Running shows an accent spinner, and every other state shows a compact icon whose tint
    // signals it, such as success for Done and warning for Attention.
    when (state) {
        TaskRowState.Running -> Spinner(size = SpinnerSize.Md, tone = SpinnerTone.Accent)

        TaskRowState.Queued ->
            LifeOSIcon(
                name = IconName.CLOCK,
                size = Metrics.iconSizeCompact,
                tint = Palette.inkMuted,
            )

        TaskRowState.Done ->
            LifeOSIcon(
                name = IconName.CHECK_CIRCLE,
                size = Metrics.iconSizeCompact,
                tint = Palette.success,
            )

        TaskRowState.Paused ->
            LifeOSIcon(
                name = IconName.PAUSE,
                size = Metrics.iconSizeCompact,
                tint = Palette.inkMuted,
            )

        TaskRowState.Attention ->
            LifeOSIcon(
                name = IconName.ALERT,
                size = Metrics.iconSizeCompact,
                tint = Palette.warning,
            )
    }
}
