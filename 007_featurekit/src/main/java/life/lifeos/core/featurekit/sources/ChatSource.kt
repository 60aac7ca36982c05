package life.lifeos.core.featurekit.sources

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.strings.StringKey

interface ChatSource {
    /** Stable id, such as [LIFEOS]. */
    val id: String

    /** Display order in the shelf. */
    val order: Int

    val mark: SourceMark

    val titleKey: StringKey

    /**
     * The shelf builds its places from the accounts, current account and folders in this state.
     */
    val state: StateFlow<ChatSourceState>

    /** Whether the shelf keeps this source present. */
    val keepsPlace: Boolean get() = false

    /** The source's own list column. */
    @Composable fun ListColumn()

    /** What the rail's add button does for this source. */
    fun add()

    /** A folder row action the source understands. */
    fun folder(folderId: String, action: FolderAction)

    /** A whole-account action against [accountId]. Does nothing by default. */
    fun account(action: FolderAction, accountId: String? = null) {}

    /** The label for a per-account [action] button, or null when there is none. */
    fun accountActionLabel(action: FolderAction): StringKey? = null

    /** File a room into a folder. */
    fun dropRoom(roomId: String, folderId: String)

    /** Move a room into a new folder. Does nothing by default. */
    fun dropRoomIntoNewFolder(roomId: String) {}

    /** Run [action] for [accountId]. Defaults to [add]. */
    fun act(action: SourceAction, accountId: String? = null) = add()

    /** Make this source ready to use. Defaults to [add]. */
    fun connect() = add()

    /** A read-only preview of one [place]; draws nothing by default. */
    @Composable fun PlacePreview(place: ChatPlace) = Unit

    companion object {
        /**
         * The shelf gives this source one place without a folder, then one per folder, and never
         * splits it by account.
         */
        const val LIFEOS = "lifeos"
    }
}
