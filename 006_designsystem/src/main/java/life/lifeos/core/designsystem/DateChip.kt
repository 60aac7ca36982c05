/*
 * Draws a centred caption pill; CircleShape on a box wider than it is tall gives fully rounded
 * ends.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

/** The day (or service) label a feed centres between its messages: a small muted pill. */
@Composable
fun DateChip(
    text: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
) {
    // The background is applied before the padding so the fill spans the padding, and text past
    // maxLines, one by default, ends in an ellipsis.
    LifeOSText(
        text = text,
        style = TextStyle.Caption,
        modifier = modifier
            .background(Palette.surfaceSunken, CircleShape)
            .padding(horizontal = Spacing.step3, vertical = Spacing.step1),
        color = Palette.inkSecondary,
        textAlign = TextAlign.Center,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}
