/*
 * Presents the app's own rooms to the chat-source shelf through the ChatSource interface. It holds
 * no room data itself: a room list pushes ChatSourceState in with publish, and reset restores the
 * empty available state. Shelf gestures such as adding, editing, removing, or dropping rooms on
 * folders become FolderRequest values on a buffered shared flow that the room list collects.
 * Folders created on their own route arrive through folderCreated on a second flow. Every request
 * first switches the selection to this source, so the list that fulfils it is on screen.
 */
package life.lifeos.feature.roomlist.sources

import androidx.compose.runtime.Composable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.featurekit.sources.ChatPlace
import life.lifeos.core.featurekit.sources.ChatSource
import life.lifeos.core.featurekit.sources.ChatSourceSelection
import life.lifeos.core.featurekit.sources.ChatSourceState
import life.lifeos.core.featurekit.sources.FolderAction
import life.lifeos.core.featurekit.sources.SourceAction
import life.lifeos.core.featurekit.sources.SourceAvailability
import life.lifeos.core.featurekit.sources.SourceMark
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The LifeOS rooms as a chat source of the shelf. Its state is published by the room list model
 * it follows ([follow]); the folder actions the shelf asks for are handed to the room list as
 * [requests], and folders created on their own route come back through [createdFolders].
 */
class LifeosSource(
    private val selection: ChatSourceSelection,
    private val views: LifeosViews,
) : ChatSource {
    /**
     * The id comes from ChatSource's own constant.
     */
    override val id: String = ChatSource.LIFEOS

    override val order: Int = 0

    override val mark: SourceMark = SourceMark.Brand

    override val titleKey: StringKey = StringKeys.navigationChats

    /**
     * The state starts as EMPTY, which is available with otherwise default content, before any
     * room list publishes.
     */
    private val mutableState = MutableStateFlow(EMPTY)

    override val state: StateFlow<ChatSourceState> = mutableState.asStateFlow()

    /**
     * tryEmit never suspends here. With sixteen buffer slots and DROP_OLDEST, a burst past the
     * buffer drops the oldest waiting requests. A shared flow without replay also keeps nothing
     * for a collector that subscribes later.
     */
    private val mutableRequests =
        MutableSharedFlow<FolderRequest>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** The folder actions asked for from the shelf, for the room list to fulfil. */
    val requests: Flow<FolderRequest> = mutableRequests.asSharedFlow()

    private val mutableCreated =
        MutableSharedFlow<RoomFolder>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Folders created on the folder-create route. */
    val createdFolders: Flow<RoomFolder> = mutableCreated.asSharedFlow()

    /** Replaces the shelf's view of this source. */
    fun publish(state: ChatSourceState) {
        mutableState.value = state
    }

    /** Back to the state before any room list published. */
    fun reset() {
        mutableState.value = EMPTY
    }

    /** Hands a folder made on the create route to the room list. */
    fun folderCreated(folder: RoomFolder) {
        // The folder flow buffers the same way: tryEmit never blocks, and a folder emitted while
        // nothing collects is not kept.
        mutableCreated.tryEmit(folder)
    }

    @Composable
    override fun ListColumn() {
        views.column(this)
    }

    @Composable
    override fun PlacePreview(place: ChatPlace) {
        views.preview(this, place.folder)
    }

    /** The rail's add button starts a new folder. */
    override fun add() {
        request(FolderRequest.Create)
    }

    override fun folder(folderId: String, action: FolderAction) {
        when (action) {
            FolderAction.Edit -> request(FolderRequest.Edit(folderId))
            FolderAction.Remove -> request(FolderRequest.Remove(folderId))
            // Profile and Disconnect are account actions, which LifeOS has none of.
            FolderAction.Profile, FolderAction.Disconnect -> Unit
        }
    }

    override fun dropRoom(roomId: String, folderId: String) {
        request(FolderRequest.Place(roomId, folderId))
    }

    override fun dropRoomIntoNewFolder(roomId: String) {
        request(FolderRequest.CreateWith(roomId))
    }

    override fun act(action: SourceAction, accountId: String?) {
        when (action) {
            SourceAction.CreateFolder -> request(FolderRequest.Create)
            SourceAction.OrderFolders -> request(FolderRequest.Order)
            // ConnectMailbox does nothing for this source, and it does not switch the selection
            // either.
            SourceAction.ConnectMailbox -> Unit
        }
    }

    /** LifeOS is always connected: connecting only shows it. */
    override fun connect() {
        selection.showLifeos()
    }

    private fun request(request: FolderRequest) {
        // The room list sits under the LifeOS pick, so the request is shown where it is fulfilled.
        selection.showLifeos()
        mutableRequests.tryEmit(request)
    }

    private companion object {
        /**
         * EMPTY is built once in the companion and shared by the initial value and reset.
         */
        val EMPTY = ChatSourceState(availability = SourceAvailability.Available)
    }
}
