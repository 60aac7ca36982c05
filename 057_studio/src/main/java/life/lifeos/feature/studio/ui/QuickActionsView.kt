package life.lifeos.feature.studio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TypeScale
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.QuickAction
import life.lifeos.feature.studio.model.QuickRow

/**
 * "Quick actions" section: the [QuickRow]s grouped into two cards, **Quick actions** and
 * **Scenarios**. A tap on an enabled row fires [onChoose] with its [QuickAction].
 * At the base type scale the cards are stacked; otherwise they sit side by side in a
 * `weight(1f)` row.
 */
@Composable
fun QuickActionsSection(
    generation: List<QuickRow>,
    scenarios: List<QuickRow>,
    onChoose: (QuickAction) -> Unit,
) {
    // Any type scale other than Base counts as wide. In the Row, both groups take weight(1f), so
    // each gets an equal half of the width left after the step3 gap.
    val wide = LifeOSTheme.typeScale != TypeScale.Base
    // Wide: side by side. Base: stacked.
    if (wide) Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step3)) { QuickGroup(StringKeys.studioQuickTitle, generation, onChoose, modifier = Modifier.weight(1f)); QuickGroup(StringKeys.studioQuickScenarios, scenarios, onChoose, modifier = Modifier.weight(1f)) } else Column { QuickGroup(StringKeys.studioQuickTitle, generation, onChoose); QuickGroup(StringKeys.studioQuickScenarios, scenarios, onChoose) }
}

/** One labelled card. `Arrangement.Top`.*/
@Composable
private fun QuickGroup(
    titleKey: StringKey,
    rows: List<QuickRow>,
    onChoose: (QuickAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes on this outer Column so that weight(1f) applies to the whole
    // group, header included, inside the parent Row.
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SectionHeader(text(titleKey))
        QuickCard(rows = rows, onChoose = onChoose)
    }
}

/**
 * The card fills the width it is given: the full section when stacked, or the group's weighted
 * share when side by side.
 */
@Composable
private fun QuickCard(
    rows: List<QuickRow>,
    onChoose: (QuickAction) -> Unit,
) {
    // One card surface wrapping the rows.
    Column(
        Modifier.fillMaxWidth().surface(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty list still draws the header and an empty card surface. The remember keys are
        // onChoose and row, so a reordered or changed row never reuses a stale click lambda.
        rows.forEach { row ->
            ListRow(
                title = text(row.action.title),
                testId = row.action.testId,
                // A disabled row gets no click handler, so it can't be tapped.
                onClick = if (row.enabled) remember(onChoose, row) { { onChoose(row.action) } } else null,
                sub = text(row.hint),
                leading = RowLeading.Icon(row.action.icon),
                // A disabled row shows no trailing chevron; an enabled row keeps the forward chevron.
                trailing = if (row.enabled) RowTrailing.Chevron else RowTrailing.None,
            )
        }
    }
}
