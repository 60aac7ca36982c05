package life.lifeos.feature.capabilities

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
/**
 * First system group: the creation surfaces — one row per [CreationTarget], its glyph composed as the
 * row's leading mark and a chevron as its trailing accessory. Tapping a row fires [open].
 */
fun CreationGroup(open: (CreationTarget) -> Unit) {
    // The group's tag is fixed, unlike the row and mark tags built from each target's id.
    CardGroup(
        Modifier.testTag("capabilities-group-create"),
        text(StringKeys.nativeCapabilitiesCategoryCreate),
    ) {
        // Rows follow the enum's declaration order, so adding or reordering a CreationTarget entry
        // changes this group with no edit here.
        CreationTarget.entries.forEach { target ->
            ListRow(
                title = text(target.title),
                testId = "capabilities-row-${target.id}",
                // Tapping the row hands its target to the host
                onClick = remember(open, target) { { open(target) } },
                leading = RowLeading.Custom {
                    // Each mark gets its own tag from the target's id, so tests can find the glyph
                    // apart from its row.
                    LifeOSIcon(
                        name = target.glyph,
                        tint = Palette.inkSecondary,
                        size = Metrics.iconSize,
                        modifier = Modifier.testTag("capabilities-mark-${target.id}"),
                    )
                },
                trailing = RowTrailing.Chevron,
            )
        }
    }
}
