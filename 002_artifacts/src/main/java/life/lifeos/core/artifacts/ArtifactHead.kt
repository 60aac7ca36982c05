package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName

/**
 * Agent head. A small leading mark (when the headline has one) beside the artifact's filename and
 * its type.
 *
 * The caption is only drawn when it is not blank.
 */
@Composable
fun ArtifactHead(
    headline: ArtifactHeadline,
    modifier: Modifier = Modifier,
) {
    // Full width gives the weighted column a bounded width to fill.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a mark nothing is emitted, and spacedBy adds no leading gap.
        headline.mark?.let { GlyphTile(it) }
        // Weight 1 gives the text column only the width left after the mark, so a long title
        // truncates instead of pushing the tile aside.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
        ) {
            // Middle-truncated so a long name keeps both its start and its extension visible.
            LifeOSText(
                text = headline.title,
                style = TextStyle.LabelL,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.MiddleEllipsis,
            )
            // A blank or whitespace-only caption draws nothing, so no empty line or extra xs4 gap
            // sits under the title.
            if (headline.caption.isNotBlank()) {
                LifeOSText(
                    text = headline.caption,
                    style = TextStyle.Label,
                    color = Palette.inkSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
