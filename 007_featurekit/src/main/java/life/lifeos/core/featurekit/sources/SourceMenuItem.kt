/*
 * Holds the context-menu rows that SourceMenus.of builds and orders as folder edit, source
 * actions, folder remove, then account actions.
 */
package life.lifeos.core.featurekit.sources

/** One row of a source context menu. */
sealed interface SourceMenuItem {
    data class Folder(
        val folder: SourceFolder,
        val action: FolderAction,
    ) : SourceMenuItem

    data class Source(
        val action: SourceAction,
        val account: String? = null,
    ) : SourceMenuItem

    /**
     * Uses the same FolderAction values as Folder, but is tied to the entry's account, which may
     * be null, rather than to a folder.
     */
    data class Account(
        val action: FolderAction,
        val account: String?,
    ) : SourceMenuItem
}
