package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

/**
 * InlineStatus — a small, quiet status message rendered inline in a bounded,
 * field-height slot, with a tone-specific fill, border, mark and text color.
 *
 * Announces itself to assistive tech: the icon (or spinner) and the text are
 * merged into one node, which is a live region. Every tone announces politely
 * except [InlineStatusTone.Error], which announces assertively. When the
 * tone's look has no icon, a spinner is drawn in its place.
 */
@Composable
fun InlineStatus(
    text: String,
    modifier: Modifier = Modifier,
    tone: InlineStatusTone = InlineStatusTone.Info,
) {
    // tone may be null. A null tone is neither Error nor Loading, so it announces politely, stays
    // start-aligned and lets the text fill the row.
    val look = InlineStatusLook.of(tone)
    val shape = RoundedCornerShape(Metrics.inlineStatusRadius)
    // Modifier order matters here. The fill and border are drawn at the full,
    // at-least-field-height size, and the padding only insets the mark and text inside them.
    Row(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                // LiveRegionMode.Assertive interrupts whatever TalkBack is reading to
                // announce an error immediately; Polite lets it finish its current
                // sentence first, which is appropriate for the routine loading/info
                // states (only a real error earns an interruption).
                liveRegion = if (tone == InlineStatusTone.Error) {
                    LiveRegionMode.Assertive
                } else {
                    LiveRegionMode.Polite
                }
            }
            .fillMaxWidth()
            .heightIn(min = Metrics.fieldHeight)
            .background(look.fill, shape)
            .border(DetailMetrics.fieldStroke, look.line, shape)
            .padding(horizontal = Spacing.step3, vertical = Spacing.step2),
        // Centered only for the loading tone, where the spinner reads as a centered
        // indicator; every other tone stays start-aligned like any other field text.
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2, if (tone == InlineStatusTone.Loading) Alignment.CenterHorizontally else Alignment.Start),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (look.icon != null) {
            LifeOSIcon(
                name = look.icon,
                size = Metrics.iconSizeCompact,
                tint = look.mark,
            )
        } else {
            Spinner(size = SpinnerSize.Md)
        }
        // For Loading the text sizes to its content instead of filling the leftover width.
        // Otherwise it would take all remaining space and the centered arrangement would have
        // nothing to center.
        LifeOSText(
            text = text,
            style = TextStyle.BodyS,
            modifier = Modifier.weight(1f, fill = tone != InlineStatusTone.Loading),
            color = look.ink,
        )
    }
}

/**
 * StatusLine — a single line of status text whose color and style follow its
 * [tone]: [StatusLineTone.Hint] uses the small body style, every other tone the
 * label style.
 *
 * Announces itself to assistive tech by default: [announced] adds a live region
 * to the line. Pass `announced = false` where the line is already part of
 * another announced node, so it is not announced twice.
 */
@Composable
fun StatusLine(
    text: String,
    modifier: Modifier = Modifier,
    tone: StatusLineTone = StatusLineTone.Muted,
    announced: Boolean = true,
) {
    val color = when (tone) {
        StatusLineTone.Error -> Palette.danger
        StatusLineTone.Info -> Palette.info
        StatusLineTone.Muted -> Palette.inkMuted
        StatusLineTone.Hint -> Palette.inkSecondary
    }
    val style = if (tone == StatusLineTone.Hint) TextStyle.BodyS else TextStyle.Label
    // Error announces assertively (interrupts whatever is being read, matching
    // InlineStatus's own treatment of Error above) — every other tone is
    // informational enough to wait its turn (polite). Mirrors [InlineStatus]
    // deliberately rather than inventing a second severity convention.
    val liveRegion = if (tone == StatusLineTone.Error) {
        LiveRegionMode.Assertive
    } else {
        LiveRegionMode.Polite
    }
    val announce = if (announced) {
        // Unlike InlineStatus, this does not merge descendants. The live region covers only this
        // text node.
        Modifier.semantics { this.liveRegion = liveRegion }
    } else {
        Modifier
    }
    // The caller's modifier comes first and the live region is chained after it. With announced =
    // false, the line adds no semantics of its own.
    LifeOSText(text, style, modifier.then(announce), color)
}
