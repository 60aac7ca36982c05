/*
 * Draws a horizontally scrolling chip row for choosing a Telegram search filter. The current
 * filter is mapped to a SavedSearchType, the matching chip is marked as chosen, and a tap reports
 * that chip's filter, which may be null, through onSelect.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.contracts.TelegramSearchFilter
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.SavedSearchType

/**
 * The search-type chip row: a selectable group with one chip per [SavedSearchType],
 * the one matching [selected] shown as chosen.
 */
@Composable
internal fun SavedSearchTypes(selected: TelegramSearchFilter?, onSelect: (TelegramSearchFilter?) -> Unit) {
    // The label is read here, outside the semantics block, and becomes the spoken description of
    // the whole group.
    val label = text(StringKeys.telegramChatSearchFilters)
    // The mapping is done once, so every chip compares against the same entry.
    val chosen = SavedSearchType.of(selected)
    // Background comes before the scroll, so it fills the visible row; padding comes after it, so
    // the padding scrolls with the chips.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surface)
            .semantics { contentDescription = label }
            .selectableGroup()
            .horizontalScroll(rememberScrollState())
            .padding(start = Spacing.step4, end = Spacing.step4, bottom = Spacing.step2)
            .testTag("telegram-chat-search-filters"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // Chips follow entry declaration order, and each test tag ends with the entry's testKey.
        SavedSearchType.entries.forEach { type ->
            Chip(
                text(type.title),
                type == chosen,
                "telegram-chat-search-filter-" + type.testKey,
                { onSelect(type.filter) },
            )
        }
    }
}
