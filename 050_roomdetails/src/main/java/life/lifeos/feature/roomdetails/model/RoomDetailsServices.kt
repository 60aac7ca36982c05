package life.lifeos.feature.roomdetails.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKey
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.SyncDependencies

/**
 * The services the room details feature needs from the shared shell.
 */
interface RoomDetailsServices {
    val messenger: MessengerApi
    val sync: SyncDependencies
    val logger: Logger
    /**
     * Null by default, so implementations without snapshots need not override it.
     */
    val screens: ScreenSnapshots? get() = null
    /**
     * By default no server features are reported and the flow never changes.
     */
    val serverFeatures: StateFlow<Set<ServerFeature>> get() = NO_FEATURES
    /**
     * Passed to agent deletion as its detached scope.
     */
    val detached: CoroutineScope

    /** A room's messages and membership. */
    fun timeline(roomId: String): RoomTimeline

    /** The rooms state. */
    val rooms: StateFlow<List<RoomEntry>>

    fun ownMainRoomId(): String?

    /**
     * Builds an avatar upload from one source image.
     */
    suspend fun prepareAvatar(source: ByteArray): PreparedImage

    fun open(route: Route, presentation: RoutePresentation = RoutePresentation.Push)

    fun back()

    /**
     * Leaves the current room.
     */
    suspend fun leaveRoom()

    /**
     * Hands [send] to the host for [room], with [notice].
     */
    fun defer(room: RoomInfo, notice: StringKey, send: suspend () -> Unit)
}

/**
 * One shared, read-only empty set, returned by every implementation that keeps the default.
 */
private val NO_FEATURES = MutableStateFlow<Set<ServerFeature>>(emptySet()).asStateFlow()
