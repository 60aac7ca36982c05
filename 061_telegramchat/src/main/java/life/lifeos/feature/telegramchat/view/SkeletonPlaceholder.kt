/*
 * Draws a loading skeleton: a padded, pulsing column of rounded bars whose widths the caller
 * chooses. Accessibility services see it as one node labelled with the loading text.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.pulse
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Pulsing placeholder lines, one per entry of [widths] (a fraction of the full width), read as one loading node. */
@Composable
internal fun SkeletonPlaceholder(widths: List<Float>) {
    // Resolved before the semantics block, so the lambda captures a plain string.
    val label = text(StringKeys.commonLoading)
    // pulse sits on the outer column, so all bars animate together. clearAndSetSemantics drops any
    // child semantics, so a screen reader announces a single loading label.
    Column(
        Modifier.fillMaxWidth().padding(SavedInsets).pulse().clearAndSetSemantics { contentDescription = label },
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // Each width is a fraction, so 0.6f gives a bar 60% of the column's inner width. An empty
        // list draws no bars but keeps the labelled, padded column.
        widths.forEach { width ->
            Column(
                Modifier.fillMaxWidth(width)
                    .height(LayoutMetrics.skeletonLineHeight)
                    .background(Palette.surfaceSunken, CircleShape),
            ) {}
        }
    }
}
