package life.lifeos.core.featurekit.sources

object SourceMenus {

    /**
     * Everything the context menu can offer for the picked row, in one fixed
     * order: edit folder → source actions → remove folder → account actions.
     */
    fun of(
        shown: List<ShownSource>,
        pick: SourcePick,
        entry: SourceEntry,
    ): List<SourceMenuItem> {
        // An entry whose source is not among those shown gets no menu at all.
        val source = shown.firstOrNull { it.id == entry.source } ?: return emptyList()

        val folder = currentFolder(shown, pick, entry, source)
        // Folder edit and remove, present iff the folder declares the action.
        val edit = folder
            ?.takeIf { FolderAction.Edit in it.actions }
            ?.let { SourceMenuItem.Folder(it, FolderAction.Edit) }
        val remove = folder
            ?.takeIf { FolderAction.Remove in it.actions }
            ?.let { SourceMenuItem.Folder(it, FolderAction.Remove) }

        // Source actions, present iff
        // ShownSource.state.sourceActions declares them.
        val sourceItems = SourceAction.entries
            .filter { it in source.state.sourceActions }
            .map { SourceMenuItem.Source(it, entry.account) }

        // Account actions, present iff declared on the entry.
        val accountItems = FolderAction.entries
            .filter { it in entry.actions }
            .map { SourceMenuItem.Account(it, entry.account) }

        // A missing folder or an undeclared action drops only its own row, so the list can be
        // empty.
        return listOfNotNull(edit) + sourceItems + listOfNotNull(remove) + accountItems
    }

    /** The folder the menu points at, when it points at one at all. */
    private fun currentFolder(
        shown: List<ShownSource>,
        pick: SourcePick,
        entry: SourceEntry,
        source: ShownSource,
    ): SourceFolder? {
        val place = ChatPlaces.at(shown, pick) ?: return null
        // A menu opened from another source or account must not pick up the
        // picked place's folder.
        if (place.source != entry.source || place.account != entry.account) return null
        // The place points at the source itself rather than a folder, so there are no folder rows.
        val id = place.folder ?: return null
        // Looked up only among this source's folders for that account. An unknown id gives null.
        return ChatPlaces.foldersOf(source, place.account).firstOrNull { it.id == id }
    }
}
