/*
 * Keeps the whole navigation state as one immutable NavigationSnapshot inside a MutableStateFlow
 * and exposes it read-only to observers. Every change except restore goes through update, which
 * applies a snapshot transformation atomically and retries it under contention. The convenience
 * properties each read the current value on their own.
 */
package life.lifeos.core.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class NavigationState {
    constructor()

    private val mutableSnapshot =
        MutableStateFlow(NavigationSnapshot())

    val snapshot: StateFlow<NavigationSnapshot> =
        mutableSnapshot.asStateFlow()

    /**
     * Each of these getters reads snapshot.value separately, so reading path and then sheet can
     * see two different snapshots if an update lands in between. Collect snapshot once when a
     * consistent view is needed.
     */
    val path: List<Route>
        get() = snapshot.value.path

    val sheet: PresentedStack?
        get() = snapshot.value.sheet

    val fullScreen: PresentedStack?
        get() = snapshot.value.fullScreen

    val side: Route?
        get() = snapshot.value.side

    val primary: Route?
        get() = snapshot.value.primary

    val visibleConversationRoomId: String?
        get() = snapshot.value.visibleConversationRoomId

    var detailPath: List<Route>
        get() = snapshot.value.detailPath
        set(value) {
            // The lambda may run more than once under contention, so it must stay free of side
            // effects. For example, with primary A and value [B, C], path becomes [A, B, C].
            mutableSnapshot.update { current ->
                // Without a primary route there is nothing to attach the detail path to.
                val primary = current.primary ?: return@update current
                current.copy(path = listOf(primary) + value)
            }
        }

    fun show(route: Route, presentation: RoutePresentation) {
        mutableSnapshot.update { it.showing(route, presentation) }
    }

    fun showMessage(messageId: String, roomId: String) {
        mutableSnapshot.update { it.showingMessage(messageId, roomId) }
    }

    fun back() {
        mutableSnapshot.update { it.poppingBack() }
    }

    fun backToRoot() {
        // Replaces the state with a default-constructed snapshot, whatever the current one holds.
        mutableSnapshot.update { NavigationSnapshot() }
    }

    fun dismissPresented() {
        // Clears both presentation layers and leaves path and the other fields untouched.
        mutableSnapshot.update { it.copy(sheet = null, fullScreen = null) }
    }

    fun restore(snapshot: NavigationSnapshot) {
        // A plain assignment replaces the state outright instead of transforming the current
        // value.
        mutableSnapshot.value = snapshot
    }
}
