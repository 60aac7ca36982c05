/*
 * Renders a plan card: a header with a calendar icon and title, then one line per entry. PlanCard
 * lays out the header and passes each PlanRowContent to PlanRow. PlanRow draws a hairline, a day
 * label, an optional PlanTag chip and a single-line title. PlanTag turns the tag's tone into a
 * matching fill and text colour. All sizes, colours and spacing come from Metrics, Palette and
 * Spacing.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.icons.IconName

@Composable
fun PlanTag(tag: PlanTagContent, modifier: Modifier = Modifier) {
    // Fill and ink are picked from the same tone, so each tone pairs a soft background with its
    // stronger text colour; both whens have no else, so a new tone must be added to each.
    val fill: Color = when (tag.tone) {
        PlanTagTone.Reel -> Palette.accentSoft
        PlanTagTone.Post -> Palette.surfaceSunken
        PlanTagTone.Story -> Palette.infoSoft
    }
    val ink: Color = when (tag.tone) {
        PlanTagTone.Reel -> Palette.accent
        PlanTagTone.Post -> Palette.inkSecondary
        PlanTagTone.Story -> Palette.info
    }
    // The min width and height keep short labels at a uniform chip size, while longer labels can
    // still grow it.
    Box(
        modifier = modifier
            .widthIn(min = Metrics.planTagWidth)
            .heightIn(min = Metrics.planTagHeight)
            .elevation(
                emptyList(),
                RoundedCornerShape(Metrics.planTagRadius),
                fill,
            )
            .padding(horizontal = Spacing.step2, vertical = Spacing.section),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSText(tag.label, TextStyle.Label, color = ink, maxLines = 1)
    }
}

@Composable
fun PlanRow(row: PlanRowContent, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth().heightIn(min = Metrics.planRowHeight)) {
        // Box draws its children in order, so the hairline is placed first and the row content is
        // drawn over it.
        Hairline()
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.planRowHeight),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSText(
                row.day,
                TextStyle.Label,
                modifier = Modifier.width(Metrics.iconSize),
                color = Palette.inkMuted,
            )
            row.tag?.let { PlanTag(it) }
            // The weight gives the title all remaining width and ellipsizes it to one line; a row
            // with a null tag shows its title in faint ink.
            LifeOSText(
                row.title,
                TextStyle.BodyS,
                modifier = Modifier.weight(1f),
                color = if (row.tag == null) Palette.inkFaint else Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
fun PlanCard(
    title: String,
    rows: List<PlanRowContent>,
    modifier: Modifier = Modifier,
) {
    // Width fills the parent only up to helperCardWidth, and the bottom padding is smaller than
    // the other three sides.
    Column(
        modifier = modifier
            .widthIn(max = Metrics.helperCardWidth)
            .fillMaxWidth()
            .surface(SurfaceTone.Flat, CardShape)
            .padding(
                start = Spacing.step3,
                top = Spacing.step3,
                end = Spacing.step3,
                bottom = Spacing.step1,
            ),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier.heightIn(min = Metrics.planHeaderHeight),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSIcon(IconName.CALENDAR, size = Metrics.iconSizeCompact, tint = Palette.ink)
            LifeOSText(title, TextStyle.LabelL, color = Palette.ink)
        }
        Spacer(Modifier.height(Spacing.step2))
        // An empty list leaves only the header and the spacer.
        rows.forEach { PlanRow(it) }
    }
}
