/*
 * Adapts the shared AppServices to the room-details contract, tagging the logger, coroutine scope
 * and screen snapshots with "room-details" and passing rooms, timelines, server features and
 * navigation straight through. Leaving a room is either immediate (refresh the room list, then
 * return to root) or deferred. A deferred leave is handed to the deferred-action queue and the
 * user is sent to root at once. When the queued send later runs, attempt either folds the
 * departure into local state or turns the error into a failure row.
 */
package life.lifeos.feature.roomdetails.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.DeferredAction
import life.lifeos.core.featurekit.DeferredFailure
import life.lifeos.core.featurekit.DeferredRows
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ImageUploadPreparation
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKey
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.SyncDependencies

/** The app-backed [RoomDetailsServices]: everything is taken from the shared [AppServices]. */
class AppRoomDetailsServices(
    private val services: AppServices,
) : RoomDetailsServices {
    override val messenger: MessengerApi = services.messenger
    override val sync: SyncDependencies = services.sync
    override val logger: Logger = services.logger.child("room-details")
    override val detached: CoroutineScope = services.featureScope("room-details")
    override val screens: ScreenSnapshots? = services.screenSnapshots("room-details")
    /**
     * A getter, so each read returns the current flow from services rather than one captured at
     * construction.
     */
    override val serverFeatures: StateFlow<Set<ServerFeature>>
        get() = services.features.features

    override fun timeline(roomId: String): RoomTimeline = services.timelines.timeline(roomId)
    override val rooms: StateFlow<List<RoomEntry>>
        get() = services.rooms.rooms

    /**
     * Reads only the current snapshot of the room list; gives null when the list is empty or has
     * no Main-purpose room.
     */
    override fun ownMainRoomId(): String? = services.rooms.rooms.value.firstOrNull { it.purpose == RoomInfoPurpose.Main }?.id

    /**
     * Image preparation runs on the Default dispatcher, keeping CPU work off the caller's thread.
     */
    override suspend fun prepareAvatar(source: ByteArray): PreparedImage =
        withContext(Dispatchers.Default) { ImageUploadPreparation.prepare(source, services.imageCodec) }

    override fun open(route: Route, presentation: RoutePresentation) {
        // When navigator is null, this and the other navigation calls do nothing.
        services.navigator?.show(route, presentation)
    }

    override fun back() {
        services.navigator?.back()
    }

    override suspend fun leaveRoom() {
        // Navigation waits until the refresh returns.
        services.rooms.refresh()
        services.navigator?.backToRoot()
    }

    override fun defer(room: RoomInfo, notice: StringKey, send: suspend () -> Unit) {
        services.deferredActions.schedule(
            DeferredAction(
                rows = DeferredRows(place = "rooms", titles = mapOf(room.id to room.title)),
                notice = services.localizer.text(notice),
                send = { attempt(room, send) },
            ),
        )
        // Returns to root without waiting for send, which runs later through attempt.
        services.navigator?.backToRoot()
    }

    /** One attempt. On success the departure is folded locally: the row leaves the cached list and the
     * timelines are told. Any other failure comes back as a row for the user; cancellation propagates. */
    private suspend fun attempt(room: RoomInfo, send: suspend () -> Unit): List<DeferredFailure> =
        try {
            send()
            // Local state changes only after send succeeds, so a failed send leaves the room row
            // cached.
            services.rooms.forget(room.id)
            services.timelines.departed(room.id)
            emptyList()
        } catch (e: CancellationException) {
            // Rethrown so a cancelled send is never reported as a failure row.
            throw e
        } catch (e: Exception) {
            listOf(DeferredFailure(id = room.id, title = room.title, reason = services.localizer.message(e)))
        }
}
