package life.lifeos.core.featurekit.sources

/**
 * One account owning folders.
 * [unread] defaults to 0, [actions] and [folders] to empty.
 */
data class SourceAccount(
    val id: String,
    val name: String,
    val label: String,
    val unread: Int = 0,
    val actions: Set<FolderAction> = emptySet(),
    val folders: List<SourceFolder> = emptyList(),
)
