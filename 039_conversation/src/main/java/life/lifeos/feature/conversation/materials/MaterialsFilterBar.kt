/*
 * Shows a horizontally scrolling row of chips, one per materials filter, and marks as selected the
 * chip whose id equals the given selection. The caller owns the selection: a tap only calls
 * onSelect, so the highlight moves only once the caller passes a new selection back in. Each
 * chip's test id comes from a fixed key, for example "materials-filter-media".
 */
package life.lifeos.feature.conversation.materials

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun MaterialsFilterBar(
    selection: MaterialsFilter,
    onSelect: (MaterialsFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The order of this list sets the chip order from left to right. The "All" label reuses a
    // messenger folder-tab string key.
    val tabs = listOf(
        TabItem(
            MaterialsFilter.All,
            text(StringKeys.messengerFolderTabsAll),
            "all",
        ),
        TabItem(
            MaterialsFilter.Documents,
            text(StringKeys.nativeMaterialsDocuments),
            "documents",
        ),
        TabItem(
            MaterialsFilter.Media,
            text(StringKeys.nativeMaterialsMedia),
            "media",
        ),
        TabItem(
            MaterialsFilter.Results,
            text(StringKeys.nativeMaterialsResults),
            "results",
        ),
    )
    // Padding is applied before horizontalScroll, so the chips scroll inside the padded width
    // instead of the padding scrolling away with them.
    Row(
        modifier
            .readableColumn()
            .padding(horizontal = Spacing.step4)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        tabs.forEach { tab ->
            Chip(
                title = tab.title,
                selected = selection == tab.id,
                testId = "materials-filter-${tab.testKey}",
                onClick = { onSelect(tab.id) },
            )
        }
    }
}
