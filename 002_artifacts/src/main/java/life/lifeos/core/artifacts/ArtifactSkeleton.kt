package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.shimmer

/** A loading placeholder: a token sunken fill with a shimmer sweep over it. */
@Composable
fun ArtifactSkeleton(
    modifier: Modifier = Modifier,
    /** Screen-reader-only summary ("Loading image"); `null` ⇒ the skeleton carries no label. */
    label: String? = null,
    fill: Color = Palette.surfaceSunken,
) {
    // Modifier order sets draw order: the fill is painted first and the shimmer after it, so the
    // sweep shows over the fill. The caller's modifier comes first, so fillMaxSize fills whatever
    // bounds it sets.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(fill)
            .shimmer()
            // The placeholder is noise to a screen reader: collapse its subtree (the fill + shimmer draw no semantics) & expose one summary instead.
            .clearAndSetSemantics { label?.let { contentDescription = it } },
    )
}

/**
 * The "couldn't load — tap to retry" state of a failed image slot: a calm token fill instead of the shimmer.
 * The whole tile is the tap target calling [onRetry]; the icon+label are its accessible content.
 */
@Composable
fun TileRetry(
    title: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable sits before padding, so the padded margin is part of the tap target; background
    // comes before it, so the press indication draws over the fill.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Palette.surfaceSunken)
            .clickable(role = Role.Button, onClick = onRetry)
            .padding(Spacing.step2)
            .testTag("artifact-image-retry"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSIcon(IconName.ROTATE, tint = Palette.inkSecondary)
        // clickable merges its children's semantics, so this title is what the button announces.
        LifeOSText(title, TextStyle.Label, color = Palette.inkSecondary, textAlign = TextAlign.Center)
    }
}
