package life.lifeos.core.featurekit.sources

import life.lifeos.core.designsystem.RailGlyph

/**
 * One source-axis point: a source row, a provider account row or a folder
 * row, each carrying its own label, glyph, unread badge and actions.
 */
data class SourceEntry(
    val source: String,
    val folder: String?,
    val label: SourceLabel,
    val glyph: RailGlyph,
    val badge: Int,
    val actions: Set<FolderAction> = emptySet(),
    val acceptsRooms: Boolean = false,
    /** Account id for account rows and provider folder rows; null otherwise. */
    val account: String? = null,
) {
    /** Stable test tag — source rows and folder rows share one namespace. */
    val tag: String get() = when {
        // Folder tags leave out the source, so folder ids must differ across sources for tags to
        // stay unique. This is checked before account, so provider folder rows tag as folders.
        folder != null -> "folder-$folder"
        account != null -> "source-$source-$account"
        else -> "source-$source"
    }
}
