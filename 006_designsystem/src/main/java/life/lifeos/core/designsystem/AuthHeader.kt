/*
 * Renders the authentication header as a full-width, start-aligned column: brand wordmark, a
 * heading-marked title, then an optional subtitle.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

/**
 * The auth header: wordmark, a display [title], and an optional body-sized [subtitle].
 * Stacked start-aligned at [Spacing.step2].
 */
@Composable
public fun AuthHeader(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        BrandWordmark(height = Metrics.authLogoHeight, modifier = Modifier.testTag("auth-header-brand"))
        // Only the title carries heading semantics, so accessibility services can jump to it as
        // the screen's heading; the wordmark and subtitle are not marked.
        LifeOSText(text = title, style = TextStyle.Display, modifier = Modifier.semantics { heading() }, color = Palette.ink)
        // With a null subtitle the column has two children, so spacedBy inserts a single gap and
        // no trailing space.
        if (subtitle != null) {
            LifeOSText(text = subtitle, style = TextStyle.BodyXl, color = Palette.inkSecondary)
        }
    }
}
