package life.lifeos.feature.roomlist.folders

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer

import life.lifeos.core.contracts.CreateRoomFolder
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.featurekit.sources.ChatSourceSelection
import life.lifeos.core.featurekit.sources.SourcePick
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.RoomListShelf
import life.lifeos.feature.roomlist.api.RoomListApi
import life.lifeos.feature.roomlist.rules.FolderDraft
import life.lifeos.feature.roomlist.rules.FolderOrder
import life.lifeos.feature.roomlist.rules.IntentId
import life.lifeos.feature.roomlist.rules.regular

/**
 * The account's room folders — fetched from the server, mirrored in a
 * shelf for the next cold start, and carried over to [ChatSourceSelection]'s
 * `lifeos` pick.
 *
 * The server's list is authoritative: selecting a folder makes no server
 * round trip, and every write folds the server's answer back into the
 * list.
 *
 * [serverOrder] is the last order the server acknowledged, and is updated
 * only from server responses; [reorder] falls back to it when a write
 * fails.
 */
class FolderCatalog(context: RoomListContext) {
    data class State(
        val folders: List<RoomFolder> = emptyList(),
        val selection: String = ALL,
        val loadError: ApiError? = null,
    ) {
        val selected: RoomFolder? get() = folder(selection)

        fun folder(id: String): RoomFolder? = folders.firstOrNull { it.id == id }
    }

    private val shelf =
        RoomListShelf(context, "room-list-folders", ListSerializer(RoomFolder.serializer()))
    private val mutableState = MutableStateFlow(State(folders = shelf.restored() ?: emptyList()))
    internal val api = RoomListApi(context.api)

    private val logger: Logger = context.logger.child("room-folders")
    private val sources: ChatSourceSelection = context.sourceSelection
    private val createId = IntentId<FolderDraft>()

    /**
     * Bumped on every local change to the list (create, update, delete,
     * reorder, toggle): a list fetch whose answer raced one is discarded
     * rather than resurrecting a deleted folder, reverting a rename, or
     * carrying a stale order back over a committed one.
     */
    private var changes = 0

    /** Identifies the latest [reorder]; only its answer or rollback is applied. */
    private var reorderTicket = 0

    /** The order the server last confirmed, as folder ids. */
    private var serverOrder: List<String> = emptyList()

    /** Whether [load] has completed at least once. */
    private var settled = false

    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Selects [folderId] as the working lens and publishes it to the shared
     * pick. It changes nothing on the server.
     */
    fun select(folderId: String) {
        mutableState.update { it.copy(selection = folderId) }
        share()
    }

    /**
     * Follows the shared pick: a `lifeos` pick becomes this catalog's lens.
     *
     * A pick of an unlisted folder is not believed; the current lens is
     * published back instead.
     */
    fun follow(pick: SourcePick) {
        // Picks of other sources leave the lens untouched.
        if (pick.source != "lifeos") return

        val folderId = pick.folder ?: ALL
        val current = mutableState.value
        if (folderId == current.selection) return
        if (folderId != ALL && current.folder(folderId) == null) {
            share()
            return
        }

        mutableState.update { it.copy(selection = folderId) }
    }

    /**
     * Fetches the folder list and prunes a selection that no longer points
     * at one, then keeps the list in the shelf and publishes the lens.
     */
    suspend fun load() {
        // The shelf ticket is taken before the fetch starts and handed to keep with the fetched
        // list.
        val ticket = shelf.ticket()
        try {
            val fetched = fetchSettled()
            if (fetched == null) {
                // The list kept changing under every attempt; keep what is
                // shown rather than a list that may undo a recent change.
                logger.warning("room_folders_load_stale", mapOf("attempts" to RELOAD_LIMIT.toString()))
                return
            }

            val folders = fetched
            serverOrder = folders.map { it.id }
            // Set only on a fetched list; a failure or a stale result leaves it false, so
            // loadIfUnsettled tries again.
            settled = true
            mutableState.update {
                val next = it.copy(folders = folders, loadError = null)
                // A selection the fetched list does not name falls back to all rooms.
                if (next.selected == null) next.copy(selection = ALL) else next
            }
            shelf.keep(folders, ticket)
            share()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val failure = ApiError.wrap(error)
            mutableState.update { it.copy(loadError = failure) }
            logger.warning("room_folders_failed", mapOf("reason" to failure.logReason))
        }
    }

    /** Runs [load] only if no load has completed yet. */
    suspend fun loadIfUnsettled() {
        if (settled) return
        load()
    }

    /**
     * Creates [draft] on the server, adopts it into the list, and selects
     * it. [IntentId] folds a blind retry into the same creation.
     */
    suspend fun create(draft: FolderDraft): RoomFolder =
        mutation("room_folder_create_failed") {
            val created = api.createFolder(
                CreateRoomFolder(
                    clientRequestId = createId.of(draft),
                    title = draft.title,
                    roomIds = draft.roomIds,
                ),
            )
            // Settled only after the server answered; when createFolder throws, createId stays
            // unsettled for the next attempt.
            createId.settle()
            adopt(created)
            created
        }

    /**
     * Takes a folder created elsewhere into the list exactly as if this
     * catalog had made it: listed and selected.
     */
    fun adopt(folder: RoomFolder) {
        keep(folder)
        select(folder.id)
    }

    /**
     * Applies [draft]'s difference from the folder's listed state: a
     * renamed title, and each membership the draft added or took away.
     * Each server answer is folded in through [keep]. A folder that is not
     * listed is left alone.
     */
    suspend fun update(folderId: String, draft: FolderDraft) {
        mutation("room_folder_update_failed") {
            // An unlisted folder returns without any request.
            var confirmed = mutableState.value.folders.firstOrNull { it.id == folderId }
                ?: return@mutation

            if (draft.title != confirmed.title) {
                // Steps run in order (rename, adds, removals) and each answer replaces confirmed,
                // so a failure midway leaves the earlier steps applied and listed.
                confirmed = keep(api.renameFolder(folderId, draft.title))
            }
            draft.roomIds
                .filterNot { it in confirmed.roomIds }
                .forEach { confirmed = keep(api.place(it, folderId)) }
            // This reads confirmed after the adds, so rooms just placed are in draft.roomIds and
            // are never removed here.
            confirmed.roomIds
                .filterNot { it in draft.roomIds }
                .forEach { confirmed = keep(api.remove(it, folderId)) }
        }
    }

    /**
     * Deletes the folder server-side and widens the lens to all rooms if
     * the deleted one was selected.
     */
    suspend fun remove(folderId: String) {
        mutation("room_folder_delete_failed") { api.deleteFolder(folderId) }

        // Reached only after the delete succeeded; a failed delete rethrows above and leaves the
        // list unchanged.
        changes++
        mutableState.update {
            it.copy(
                folders = it.folders.filterNot { folder -> folder.id == folderId },
                selection = if (it.selection == folderId) ALL else it.selection,
            )
        }
        share()
    }

    /**
     * Persists [order] ([FolderOrder.arranged] decides what qualifies):
     * applied at once, then confirmed by the server's answer or rolled back
     * to the last server order if the write fails.
     */
    suspend fun reorder(order: List<String>) {
        val before = mutableState.value.folders
        // A null from arranged means the order does not qualify, and nothing is applied.
        val arranged = FolderOrder.arranged(before, order) ?: return
        val optimistic = arranged
        // An unchanged order takes no ticket and makes no request.
        if (optimistic == before) return

        // A newer reorder supersedes this one; only the latest ticket
        // applies its answer or its rollback.
        val ticket = ++reorderTicket
        // Bumped before the request so a concurrent load cannot carry the old order back over the
        // optimistic one.
        changes++
        mutableState.update { it.copy(folders = optimistic) }
        try {
            val confirmed = mutation("room_folders_reorder_failed") {
                // The whole arranged list is shown, but only the ids of its regular folders are
                // sent.
                api.reorderFolders(optimistic.regular.map { it.id })
            }.folders
            // A newer reorder owns the list now, so a superseded answer neither changes the list
            // nor serverOrder.
            if (ticket != reorderTicket) return

            serverOrder = confirmed.map { it.id }
            changes++
            mutableState.update { it.copy(folders = confirmed) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Not a verbatim revert: sorting the current list by the last
            // server order keeps anything that arrived mid-write and rolls
            // back only what moved; ids the server never ordered sort last.
            if (ticket == reorderTicket) {
                // Bumped so a load already in flight discards its answer instead of overwriting
                // the rollback.
                changes++
                mutableState.update {
                    it.copy(
                        folders = it.folders.sortedBy { folder ->
                            serverOrder.indexOf(folder.id).takeIf { index -> index >= 0 }
                                ?: Int.MAX_VALUE
                        },
                    )
                }
            }
            // Rethrown after the rollback so the caller still sees the failure.
            throw error
        }
    }

    /**
     * Places [roomId] into [folder], or takes it out if it is already
     * there, and folds the server's answer into the list.
     */
    suspend fun toggle(roomId: String, folder: RoomFolder) {
        // Membership is read from the folder passed in, not from the listed copy.
        val member = roomId in folder.roomIds
        val next = mutation("room_folder_place_failed") {
            if (member) api.remove(roomId, folder.id) else api.place(roomId, folder.id)
        }

        keep(next)
    }

    /**
     * Runs one request and logs [event] with the failure's reason if it
     * fails; the failure is rethrown, cancellation passes through.
     */
    private suspend fun <T> mutation(
        event: String,
        call: suspend () -> T,
    ): T = try {
        call()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        logger.warning(event, mapOf("reason" to ApiError.wrap(error).logReason))
        throw error
    }

    /**
     * Fetches until an attempt finishes while no local change happened.
     * Returns null when that never happened within [RELOAD_LIMIT] attempts.
     */
    private suspend fun fetchSettled(): List<RoomFolder>? {
        repeat(RELOAD_LIMIT) {
            // Any local change bumps changes while the request is in flight, so a differing epoch
            // means this answer may predate it and is dropped.
            val epoch = changes
            val folders = api.folders().folders

            if (epoch == changes) return folders
        }
        return null
    }

    /** Publishes the lens to the shared `lifeos` pick if it differs. */
    private fun share() {
        val pick = sources.pick.value
        // Only an existing lifeos pick is updated; a pick of another source is never switched
        // over.
        if (pick.source != "lifeos") return

        // ALL is published as a null folder, the inverse of follow's null-to-ALL mapping.
        val folder = mutableState.value.selection.takeIf { it != ALL }
        if (pick.folder != folder) sources.select("lifeos", folder)
    }

    /**
     * Folds [folder] into the list. A known id is replaced in place and an
     * unknown one is appended.
     */
    private fun keep(folder: RoomFolder): RoomFolder {
        // Counts as a local change, so a fetch racing this write is discarded by fetchSettled.
        changes++

        mutableState.update {
            val known = it.folders.any { listed -> listed.id == folder.id }
            it.copy(
                folders = if (!known) it.folders + folder else it.folders.map { listed ->
                    if (listed.id == folder.id) folder else listed
                },
            )
        }

        return folder
    }

    companion object {
        /** The selection that shows every room. */
        const val ALL = "all"

        /** Fetch attempts before [load] gives up on a settled list. */
        private const val RELOAD_LIMIT = 3
    }
}
