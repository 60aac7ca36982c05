/*
 * Supplies the meta row under a message and its text piece. MessageMeta spaces the caller's marks
 * by step1 and centres them vertically, and MetaText keeps each piece to one muted caption line.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** The meta line under a message: its marks (time, edited, read state) side by side. */
@Composable
fun MessageMeta(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** One word or time of a [MessageMeta] line, in the muted caption style. */
@Composable
fun MetaText(text: String, modifier: Modifier = Modifier) {
    // Positional arguments follow LifeOSText's order: style, modifier, then colour.
    LifeOSText(text, TextStyle.CaptionRegular, modifier, Palette.inkMuted, maxLines = 1)
}
