/*
 * Draws a success acknowledgement row on a tinted card: a filled circle holding a check icon,
 * followed by a title and an optional message. One semantics node on the row merges the icon and
 * text and carries the live-region flag, so assistive services treat them as one item.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.icons.IconName

/**
 * Token-driven success acknowledgement: an accent-soft card band
 * with a check-glyph, a `label-xl` title and an optional message.
 *
 * Live-region semantics are applied so accessibility services
 * politely announce the note when it appears.
 */
@Composable
public fun SuccessNote(
    title: String,
    testId: String,
    modifier: Modifier = Modifier,
    message: String? = null,
) {
    // Background comes before padding in the chain, so the accent-soft fill also covers the padded
    // area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Palette.accentSoft, CardShape)
            .padding(Spacing.step4)
            .semantics(mergeDescendants = true) {
                // Polite mode waits for current speech to finish instead of interrupting it.
                liveRegion = LiveRegionMode.Polite
            }
            .testTag(testId),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed avatarLg size keeps the circle the same whatever the text height; the row's
        // vertical centering lines it up with the text.
        Box(
            modifier = Modifier
                .size(Metrics.avatarLg)
                .background(Palette.accent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(
                name = IconName.CHECK,
                tint = Palette.onAccent,
            )
        }
        // Weight 1f gives the text the width left after the circle and the step3 gap, so long
        // titles wrap.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
        ) {
            LifeOSText(text = title, style = TextStyle.LabelXl, color = Palette.ink)
            // With a null message only the title is drawn, so no section gap appears below it.
            if (message != null) {
                LifeOSText(
                    text = message,
                    style = TextStyle.BodyL,
                    color = Palette.inkSecondary,
                )
            }
        }
    }
}
