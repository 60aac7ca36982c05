/*
 * Draws the search page: a strip of filter chips, one per SearchKind, above the results list. The
 * lit chip follows results.global.kind, and a tap only reports the kind through choose, so the
 * highlight moves once the caller updates that state.
 */
package life.lifeos.feature.telegram.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.isTraversalGroup
import life.lifeos.core.designsystem.FolderStrip
import life.lifeos.core.designsystem.TabBarItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun SearchPage(results: SearchResults, actions: SearchActions, choose: (SearchKind) -> Unit) {
    val label = text(StringKeys.telegramListSearchFilters)
    // Each chip is keyed by its kind and given a test tag built from its testKey.
    val items = SearchKind.entries.map { TabBarItem(it, text(it.title), "telegram-search-filter-${it.testKey}") }

    Column(Modifier.fillMaxSize()) {
        FolderStrip(
            items = items,
            selection = results.global.kind,
            onSelect = choose,
            modifier = Modifier.semantics { isTraversalGroup = true; contentDescription = label }
        )
        SearchResultsList(results, actions)
    }
}
