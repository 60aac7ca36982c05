package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

// Upper bound on a summary card's width; defaults to [Metrics.inlineCardWidth].
val LocalSummaryCardMaxWidth: ProvidableCompositionLocal<Dp> = compositionLocalOf { Metrics.inlineCardWidth }

/**
 * The summary card frame: a [SurfaceTone.Raised] card, capped at [LocalSummaryCardMaxWidth]
 * and otherwise filling the width. A head row holds the mark, the title with its status
 * line, and the optional [marker]; the [content] column follows below it, spaced by
 * [Spacing.step3].
 */
@Composable
fun SummaryCardFrame(
    heading: SummaryHeading,
    modifier: Modifier,
    marker: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val head = heading.text
    // widthIn comes before fillMaxWidth so the cap holds. The card fills the width up to
    // LocalSummaryCardMaxWidth and stops there, and padding sits inside the surface.
    Column(
        modifier = modifier
            .widthIn(max = LocalSummaryCardMaxWidth.current)
            .fillMaxWidth()
            .surface(SurfaceTone.Raised, CardShape)
            .padding(Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step3), verticalAlignment = Alignment.CenterVertically) {
            // With a null heading.tag, neither the mark nor the status line gets a test tag.
            SummaryMark(head, Modifier.tagged(heading.tag, "mark"))
            // weight(1f): the heading column takes the width left beside the mark and the marker.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.section)) {
                LifeOSText(head.title, TextStyle.LabelL, Modifier.workTextLine(TextStyle.LabelL), Palette.ink)
                SummaryStatusLine(head.sub, heading.status, Modifier.tagged(heading.tag, "state"))
            }
            // With no marker, the row ends at the heading column, which then takes all remaining
            // width.
            marker?.invoke()
        }
        content()
    }
}

// Flat status: a plain label line; live/paused carry a leading dot, attention is coloured.
@Composable
private fun SummaryStatusLine(sub: String, status: SummaryStatus, modifier: Modifier) {
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step1), verticalAlignment = Alignment.CenterVertically) {
        // Only Live and Paused get a leading dot. Attention and None start straight with the
        // label.
        when (status) {
            SummaryStatus.Live -> SummaryDot(Palette.success)
            SummaryStatus.Paused -> SummaryDot(Palette.line)
            else -> Unit
        }
        // This when has no else, so it must list every status. A new SummaryStatus fails to
        // compile here until it gets a colour.
        val ink = when (status) {
            SummaryStatus.Attention -> Palette.warning
            SummaryStatus.Live, SummaryStatus.Paused -> Palette.inkSecondary
            SummaryStatus.None -> Palette.inkMuted
        }
        // The caller's modifier, and with it the "<tag>-state" test tag, goes on the label text
        // rather than the row, so the dot is outside the tagged node.
        LifeOSText(sub, TextStyle.Label, modifier.workTextLine(TextStyle.Label), ink)
    }
}

// Adds the test tag "<id>-<part>" when an id is given; otherwise leaves the modifier unchanged.
private fun Modifier.tagged(id: String?, part: String): Modifier =
    id?.let { testTag("$it-$part") } ?: this

@Composable
private fun SummaryDot(color: Color) {
    Box(Modifier.size(LayoutMetrics.typingDotSize).background(color, CircleShape))
}

// ── Body leaves ─────────────────────────────────────────────────────────────

@Composable
fun SummaryDetailView(detail: SummaryDetail) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        LifeOSText(detail.title, TextStyle.Label, color = Palette.inkMuted)
        LifeOSText(detail.value, TextStyle.BodyS, color = Palette.ink)
        // A null sub adds no third line and no extra spacing.
        detail.sub?.let { LifeOSText(it, TextStyle.BodyS, color = Palette.inkMuted) }
    }
}

@Composable
fun SummaryRightsView(rights: SummaryRights) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        LifeOSText(rights.title, TextStyle.Label, color = Palette.inkMuted)
        for (item in rights.permissions) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed icon-sized box gives the check and the dot the same slot, so labels
                // line up whether or not an item is allowed.
                Box(Modifier.size(Metrics.iconSizeSm), contentAlignment = Alignment.Center) {
                    if (item.allowed) {
                        LifeOSIcon(IconName.CHECK, size = Metrics.iconSizeSm, tint = Palette.accent)
                    } else {
                        SummaryDot(Palette.line)
                    }
                }
                // weight(1f) lets long labels wrap within the space left beside the icon slot.
                LifeOSText(
                    item.label,
                    TextStyle.BodyS,
                    Modifier.weight(1f),
                    if (item.allowed) Palette.ink else Palette.inkMuted,
                )
            }
        }
    }
}

// ── In-card action ──────────────────────────────────────────────────────────

/**
 * The in-card action control: a compact [LifeOSButton] wired to [action]'s label, test id
 * and handler, styled as [ButtonKind.Secondary] unless [kind] says otherwise.
 */
@Composable
fun SummaryCardAction(action: ChatAction, kind: ButtonKind = ButtonKind.Secondary) {
    // The button is always enabled; the kind is passed through unchanged.
    LifeOSButton(
        title = action.label,
        testId = action.testId,
        onClick = action.perform,
        kind = kind,
        size = ButtonSize.Compact,
        enabled = true,
    )
}
