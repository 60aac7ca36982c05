package life.lifeos.core.featurekit.sources

import life.lifeos.core.strings.StringKey

/**
 * A chat source's current state.
 */
data class ChatSourceState(
    val availability: SourceAvailability,
    /** The unread count. */
    val unread: Int = 0,
    val folders: List<SourceFolder> = emptyList(),
    val add: StringKey? = null,
    /** Whether [add] takes chats. */
    val addTakesChats: Boolean = false,
    /** The folder actions available per account. See [FolderAction]. */
    val accountActions: Set<FolderAction> = emptySet(),
    /** The accounts the source holds. */
    val accounts: List<SourceAccount> = emptyList(),
    /** The current account id, or null when unknown. */
    val account: String? = null,
    /** The actions available on the source itself. See [SourceAction]. */
    val sourceActions: Set<SourceAction> = emptySet(),
    /** Whether the source is not connected; paired with [connectHint]. */
    val notConnected: Boolean = false,
    /** The source's own hint on how to connect it, shown by [ConnectorChooser]. */
    val connectHint: StringKey? = null,
    /** Places the source holds outside of [folders]. */
    val railPlaces: List<SourceFolder> = emptyList(),
) {
    /**
     * Whether the source holds [id] at all, in [folders] or in [railPlaces].
     */
    fun hasPlace(id: String) = folders.any { it.id == id } || railPlaces.any { it.id == id }
}
