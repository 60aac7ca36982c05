/*
 * Renders small rounded badges from a text label, a count or an icon. Each public Badge overload
 * turns its input into content and passes it to the private BadgeFrame. BadgeFrame picks a fill
 * and ink color pair from the tone, draws the background, and hands the ink color to the content
 * so text or icon tint matches the fill.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import life.lifeos.core.designsystem.icons.IconName

private const val MAX_BADGE_COUNT = 999

/** Compact label marker. Numeric counts above 999 show as 999+. */
@Composable
fun Badge(
    text: String,
    modifier: Modifier = Modifier,
    tone: BadgeTone = BadgeTone.Accent,
) = BadgeFrame(text, modifier, tone)

/**
 * Counts above the limit are capped, so 1000 shows as "999+" while 999 shows as "999"; negative
 * counts print unchanged.
 */
@Composable
fun Badge(
    count: Int,
    modifier: Modifier = Modifier,
    tone: BadgeTone = BadgeTone.Accent,
) = BadgeFrame(if (count > MAX_BADGE_COUNT) "999+" else "$count", modifier, tone)

@Composable
fun Badge(
    icon: IconName,
    modifier: Modifier = Modifier,
    tone: BadgeTone = BadgeTone.Accent,
) = BadgeFrame(modifier, tone) { ink ->
    LifeOSIcon(icon, tint = ink, size = Metrics.iconSizeXs)
}

/**
 * Text is held to a single line so the badge stays one row tall.
 */
@Composable
private fun BadgeFrame(
    text: String,
    modifier: Modifier,
    tone: BadgeTone,
) = BadgeFrame(modifier, tone) { ink ->
    LifeOSText(text, style = TextStyle.MonoS, color = ink, maxLines = 1)
}

@Composable
private fun BadgeFrame(
    modifier: Modifier,
    tone: BadgeTone,
    content: @Composable (Color) -> Unit,
) {
    // Inverse swaps the Accent pair, giving accent-colored ink on an onAccent fill.
    val (fill, ink) = when (tone) {
        BadgeTone.Accent -> Palette.accent to Palette.onAccent
        BadgeTone.Muted -> Palette.inkFaint to Palette.onAccentColor
        BadgeTone.Inverse -> Palette.onAccent to Palette.accent
        BadgeTone.Neutral -> Palette.ink to Palette.surface
    }
    // The square minimum size keeps short content circular, while wider content stretches into a
    // pill. Padding comes after background, so it insets the content inside the fill.
    Box(
        modifier
            .defaultMinSize(
                minWidth = Metrics.badgeHeight,
                minHeight = Metrics.badgeHeight,
            )
            .background(fill, CircleShape)
            .padding(horizontal = Spacing.step1),
        contentAlignment = Alignment.Center,
    ) {
        content(ink)
    }
}
