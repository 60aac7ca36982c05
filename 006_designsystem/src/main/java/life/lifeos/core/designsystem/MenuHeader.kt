package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

/**
 * A quiet section title inside a menu. It is marked as a heading, so a screen reader announces it as one.
 */
@Composable
fun MenuHeader(title: String, modifier: Modifier = Modifier) =
    LifeOSText(
        title,
        TextStyle.Section,
        color = Palette.inkMuted,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step4, vertical = DetailMetrics.menuHeaderGap)
            .semantics { heading() },
    )
