/*
 * Renders a StatusLine as one full-width row on a surface, resolving its Words through the local
 * text overload, showing the line's icon or a spinner in front, and adding a retry button that
 * calls onRetry only when the line asks for it.
 */
package life.lifeos.feature.studio.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SpinnerSize
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.StatusLine
import life.lifeos.feature.studio.model.Words

/** Status line: a spinner (or icon) plus a title, optional hint and an optional retry button. */
@Composable
internal fun StatusCard(line: StatusLine, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().surface()) {
        // A null icon falls back to a medium spinner, so every row has a leading element.
        ListRow(
            title = text(line.title),
            testId = "studio-status",
            onClick = null,
            sub = line.hint?.let { text(it) },
            leading = line.icon?.let { RowLeading.Icon(it) } ?: RowLeading.Custom { Spinner(size = SpinnerSize.Md) },
            trailing = if (line.retry) {
                // The button does no work itself; it hands the click straight to the caller's
                // onRetry.
                RowTrailing.Button(
                    title = text(StringKeys.studioStatusRetry),
                    testId = "studio-capability-retry",
                    icon = IconName.REFRESH,
                    onClick = onRetry,
                )
            } else {
                // With retry false, the row has no trailing element.
                RowTrailing.None
            },
        )
    }
}

/**
 * Unpacks Words into its key and args, then resolves them with the key-and-args text overload.
 */
@Composable fun text(words: Words): String = text(words.key, words.args)
