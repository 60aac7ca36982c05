package life.lifeos.core.featurekit.sources

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.FolderStrip
import life.lifeos.core.designsystem.FolderStripEnds
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.StripAction
import life.lifeos.core.designsystem.TabBarItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices

/** The active account's folder strip — the ONE folder tab bar. Its contents come
 *  from the picked chat source; when no shown source matches the pick, or the
 *  source contributes no folders, the strip shows NOTHING, so it disappears
 *  without naming any source. */
@Composable
fun SourceFolderStrip(services: AppServices) {
    val contribution = services.contributions
    // Read once per contributions instance, so the watched source list stays stable across
    // recompositions.
    val sources = remember(contribution) { services.contributions.chatSources }
    // Keeping one flow per source list avoids resubscribing on each recomposition, and seeding it
    // with now() gives the first frame the current tiles rather than an empty list.
    val tiles by remember(sources) { ShownSources.watch(sources) }.collectAsStateWithLifecycle(ShownSources.now(sources))
    val pick by services.sourceSelection.pick.collectAsStateWithLifecycle()
    // When no tile matches the pick, nothing is rendered; there is no fallback to another source.
    val active = tiles.firstOrNull { it.id == pick.source } ?: return
    SourceFolderStripContent(active, pick, services.sourceSelection)
}

/** The strip for one [source]. Its contents come from [SourceEntries.foldersOf];
 *  an empty list renders NOTHING (the strip disappears). Tag selection routes
 *  through [ChatSourceSelection.select]; the trailing "+" carries the source's
 *  add action when it has one. */
@Composable
fun SourceFolderStripContent(source: ShownSource, pick: SourcePick, selection: ChatSourceSelection) {
    val entries = SourceEntries.foldersOf(source, pick)
    // A source without folder entries shows no strip at all.
    if (entries.isEmpty()) return
    // The "+" appears only when the source state offers an add label.
    val add = source.state.add?.let { label ->
        StripAction(text(label), "strip-add") { source.source.add() }
    }
    // Tags map back to entries by first match, so a tag with no entry is ignored both on select
    // and in the menu.
    FolderStrip(
        items = entries.map { TabBarItem(it.tag, it.label.shown(), "strip-${it.tag}", it.badge, it.actions.isNotEmpty()) },
        selection = entries.firstOrNull { SourceEntries.isActive(it, pick, entries) }?.tag.orEmpty(),
        onSelect = { tag -> entries.firstOrNull { it.tag == tag }?.let { selection.select(it.source, it.folder, it.account) } },
        modifier = Modifier.testTag("mail-folder-strip"),
        ends = FolderStripEnds(
            add = add,
            fade = Palette.canvas,
        ),
    ) { tag, dismiss -> entries.firstOrNull { it.tag == tag }?.let { FolderMenuItems(it, listOf(source), dismiss) } }
}
