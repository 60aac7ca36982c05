/*
 * Renders the skills catalog body inside a column, using state collected from the store and from
 * its mutations model. The selected tab and the search query are kept as saveable local state.
 * Each recomposition filters the catalog items by tab and query, then shows one of three things:
 * grouped skill rows with a footer, an empty-search state or an empty-tab state. The empty-state
 * actions reset the query or the tab, so the next recomposition runs through the same filter
 * again. Closing the search also clears the query, so a hidden field never keeps filtering the
 * list.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.EmptyAction
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.skills.rules.SkillCatalogView
import life.lifeos.feature.skills.rules.SkillTab
import life.lifeos.feature.skills.rules.SkillTabCount

/**
 * The toggle access built from the catalog and mutation state is shared by every row, so all rows
 * agree on whether toggling is allowed.
 */
@Composable
internal fun ColumnScope.SkillsCatalogBody(
    catalog: NativeSkillCatalog,
    store: SkillsCatalogStore,
    searchOpen: Boolean
) {
    val state by store.state.collectAsStateWithLifecycle()
    val mutations by store.mutations.state.collectAsStateWithLifecycle()
    // Toggling is allowed only when the catalog reports it as available and the mutations are not
    // locked. busyId passes through the id of the skill currently being toggled.
    val toggleAccess = ToggleAccess(
        available = catalog.toggle.available && !mutations.locked,
        busyId = state.togglingId
    )
    // rememberSaveable keeps the tab and the query across configuration changes and process
    // recreation.
    var tab by rememberSaveable { mutableStateOf(SkillTab.All) }
    var query by rememberSaveable { mutableStateOf("") }
    // This effect runs on the first composition and again whenever searchOpen changes. If it
    // starts or turns false, the query is cleared, including a query restored by rememberSaveable.
    LaunchedEffect(searchOpen) { if (!searchOpen) query = "" }

    SkillsProposals(catalog = catalog, model = store.mutations)

    // The counts come from the unfiltered items, so the chip numbers do not change as the user
    // types a query.
    val counts = SkillCatalogView.tabCounts(catalog.items)
    SkillTabChips(counts, selected = tab, onChoose = { tab = it })

    if (searchOpen) {
        SearchField(
            placeholder = text(StringKeys.messengerSkillsSearchLabel),
            text = query,
            onTextChange = { query = it },
            testId = "skills-search-input",
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2)
        )
    }

    // The query is still applied when search is closed, but by then the effect above has emptied
    // it.
    val filtered = SkillCatalogView.filter(catalog.items, tab, query)
    if (filtered.isNotEmpty()) {
        for (group in SkillCatalogView.groups(filtered)) {
            CardGroup(
                title = group.category ?: text(StringKeys.messengerSkillsCategoryUncategorized)
            ) {
                for (skill in group.skills) {
                    SkillRow(skill = skill, store = store, access = toggleAccess)
                }
            }
        }
        // The footer appears only when at least one skill matches the current filter.
        SkillsCatalogFoot(catalog)
    } else if (query.isNotBlank()) {
        SkillsEmptySearch(modifier = Modifier.weight(1f)) { query = "" }
    } else {
        SkillsEmptyTab(tab = tab, modifier = Modifier.weight(1f)) { tab = SkillTab.All }
    }
}

/** Horizontally scrolling tab chips, each showing its skill count. */
@Composable
private fun SkillTabChips(counts: List<SkillTabCount>, selected: SkillTab, onChoose: (SkillTab) -> Unit) {
    // A selection haptic fires when the selected tab changes.
    HapticOnChange(Haptic.Selection, selected)
    Row(
        Modifier
            .padding(horizontal = Spacing.step4)
            .horizontalScroll(rememberScrollState())
            .testTag("skills-tabs"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top
    ) {
        for (entry in counts) {
            // Each chip label is built by formatting the tab's localized title together with its
            // count.
            val label = text(
                StringKeys.nativeSkillsTabCount,
                mapOf(
                    "title" to text(entry.tab.titleKey),
                    "count" to entry.count
                )
            )
            Chip(
                title = label,
                selected = entry.tab == selected,
                testId = "skills-tab-${entry.tab.rawValue}",
                onClick = { onChoose(entry.tab) }
            )
        }
    }
}

/** Empty filtered result for a non-blank search. */
@Composable
internal fun SkillsEmptySearch(modifier: Modifier, clear: () -> Unit) {
    EmptyState(
        icon = IconName.SEARCH_OFF,
        title = text(StringKeys.messengerSkillsEmptySearchTitle),
        testId = "skills-search-empty",
        modifier = modifier,
        message = text(StringKeys.messengerSkillsEmptySearchHint),
        action = EmptyAction(
            text(StringKeys.messengerSkillsSearchClear),
            onClick = clear,
            testId = "skills-search-clear"
        )
    )
}

/** Empty result for the selected tab; tabs other than "All" offer a way back to "All". */
@Composable
internal fun SkillsEmptyTab(tab: SkillTab, modifier: Modifier, openAll: () -> Unit) {
    val title = text(StringKeys.messengerSkillsEmptyTabTitle)
    // On the All tab there is no wider tab to fall back to, so the state shows only the icon and
    // title and then returns early.
    if (tab == SkillTab.All) {
        EmptyState(
            icon = IconName.INBOX,
            title = title,
            testId = "skills-tab-empty",
            modifier = modifier
        )
        return
    }
    EmptyState(
        icon = IconName.INBOX,
        title = title,
        testId = "skills-tab-empty",
        modifier = modifier,
        message = text(StringKeys.messengerSkillsEmptyTabHint),

        action = EmptyAction(
            text(StringKeys.messengerSkillsEmptyOpenAll),
            onClick = openAll,
            testId = "skills-open-all"
        )
    )
}

/** Catalog footer with enabled and total counts and the short revision. */
@Composable
private fun SkillsCatalogFoot(catalog: NativeSkillCatalog) {
    // The accessibility state description uses the full revision, while the visible footer text
    // uses the short form.
    val summary = text(StringKeys.messengerSkillsCatalogVersion, mapOf("revision" to catalog.revision))
    // The enabled and total counts cover the whole catalog, not the filtered list. For example, 3
    // enabled skills out of 10 show as 3 and 10 even while a search is narrowing the rows.
    val foot = mapOf(
        "enabled" to catalog.items.count { it.enabled },
        "total" to catalog.items.size,
        "revision" to SkillCatalogView.shortRevision(catalog.revision)
    )
    Column(
        Modifier
            .fillMaxWidth()
            .padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start
    ) {
        // The toggle note is placed above the counts line in the footer column.
        ToggleUnavailableNote(catalog)
        LifeOSText(
            text(StringKeys.messengerSkillsCatalogFoot, foot),
            style = TextStyle.Label,
            color = Palette.inkMuted,
            modifier = Modifier.semantics { stateDescription = summary }
        )
    }
}
