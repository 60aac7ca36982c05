package life.lifeos.core.shell.ui

import life.lifeos.core.designsystem.RailItemState
import life.lifeos.core.featurekit.sources.ShownSource
import life.lifeos.core.featurekit.sources.SourceAction
import life.lifeos.core.featurekit.sources.SourceEntries
import life.lifeos.core.featurekit.sources.SourceEntry
import life.lifeos.core.featurekit.sources.SourcePick

/**
 * Every selection question the rail answers for the user's current shown set and selection.
 */
class RailState(val shown: List<ShownSource>, val pick: SourcePick) {
    /**
     * Computed once at construction, so a RailState reflects only the shown list it was built
     * with.
     */
    val entries: List<SourceEntry> = SourceEntries.of(shown)
    /**
     * Source-level rows only, so source matching never sees a folder entry.
     */
    val sources: List<SourceEntry> = entries.filter { it.folder == null }

    // Source-level selection ignores the picked folder.
    fun sourceSelected(entry: SourceEntry): Boolean = SourceEntries.isActive(entry, pick.copy(folder = null), sources)

    /**
     * Yields only Active or Inactive; a picked folder never changes the state of a non-Lifeos row.
     */
    fun stateOf(entry: SourceEntry): RailItemState {
        // Lifeos entries are matched against the full pick, folders included.
        val active = if (entry.source == "lifeos") SourceEntries.isActive(entry, pick, entries) else sourceSelected(entry)
        return if (active) RailItemState.Active else RailItemState.Inactive
    }

    /** The folder rows of this entry's source, or empty when it has none. */
    fun groupOf(entry: SourceEntry): List<SourceEntry> = when {
        // Folder rows, Lifeos and mail never get a folder group.
        entry.folder != null || entry.source == "lifeos" || entry.source == "mail" -> emptyList()
        else -> shown.firstOrNull { it.id == entry.source }?.let { SourceEntries.foldersOf(it, pick) }.orEmpty()
    }

    /** The entry's source when it can create folders and already has a folder group. */
    fun createsFolders(entry: SourceEntry): ShownSource? = shown.firstOrNull { it.id == entry.source }
        ?.takeIf { it.state.sourceActions.contains(SourceAction.CreateFolder) && groupOf(entry).isNotEmpty() }

    /** The source the add row targets — the selected one while it can add, else Lifeos. */
    fun addSource(): ShownSource? =
        shown.firstOrNull { it.id == pick.source && it.state.add != null }
            ?: shown.firstOrNull { it.id == "lifeos" && it.state.add != null }
}
