package life.lifeos.core.shell.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import life.lifeos.core.navigation.NavigationSnapshot
import life.lifeos.core.navigation.NavigationState
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.PresentedStack
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation

/**
 * The concrete navigator. The pure state machine ([NavigationState]) holds the logic; this
 * class makes it *observable* — every mutation publishes a fresh (immutable) snapshot, which
 * Compose observes through `mutableStateOf` and every non-Compose consumer observes through a
 * [StateFlow] with equal-valued emissions suppressed.
 */
public class AppNavigator : Navigator {

    private val state = NavigationState()

    /**
     * Seeded from the state's current snapshot so Compose starts in sync before any mutation.
     */
    private val observedSnapshot: MutableState<NavigationSnapshot> = mutableStateOf(state.snapshot.value)

    /** Compose-level observation of the current snapshot. */
    public val snapshot: NavigationSnapshot get() = observedSnapshot.value

    /**
     * StateFlow-level observation, for readers OUTSIDE Compose. A `StateFlow` suppresses
     * equal-valued emissions, so a collector fires only when state genuinely changes.
     */
    public val snapshots: StateFlow<NavigationSnapshot> = state.snapshot

    /** Drawer state as an immutable [DrawerShown] value. */
    private val observedDrawer = mutableStateOf(DrawerShown())

    public var drawer: DrawerShown
        get() = observedDrawer.value
        set(value) {
            observedDrawer.value = value
            // Both holders are written in the same setter so Compose and flow readers never
            // disagree on the drawer.
            drawerFlow.value = value
        }

    public var drawerOpen: Boolean
        get() = observedDrawer.value.open
        set(value) {
            // Builds a fresh DrawerShown from the open flag alone, so any other drawer fields
            // return to their defaults.
            drawer = DrawerShown(open = value)
        }

    /**
     * The same drawer state as a StateFlow, for readers outside the composition. The [drawer]
     * setter updates Compose state and the flow together.
     */
    private val drawerFlow = MutableStateFlow(DrawerShown())

    public val drawers: StateFlow<DrawerShown> = drawerFlow.asStateFlow()

    /** The visible conversation's room id, with equal consecutive values suppressed. */
    public val visibleConversations: Flow<String?> =
        state.snapshot.map { it.visibleConversationRoomId }.distinctUntilChanged()

    /** Whether the side route covers the main content. */
    private val observedSideCovers = mutableStateOf(true)

    /**
     * Held only as Compose state, with no flow, so only readers inside the composition see
     * changes.
     */
    public var sideCovers: Boolean
        get() = observedSideCovers.value
        set(value) { observedSideCovers.value = value }

    // ── Presentation flags ──

    /**
     * What the user actually sees in front. **Compose-observable.**
     *
     * Nothing while the drawer is open; otherwise the top of a presented stack, else the side
     * route when [sideCovers] is set, else the top of the path.
     */
    override val frontRoute: Route?
        get() = when {
            // An open drawer hides everything, even a presented sheet or full screen.
            drawer.open -> null
            // A presented surface covers whatever is behind it.
            else -> (snapshot.fullScreen ?: snapshot.sheet)?.let { it.top }
                ?: snapshot.side?.takeIf { sideCovers } ?: snapshot.path.lastOrNull()
        }

    /** Whether the presented screen is a sheet. **Compose-observable.** */
    override val sheetShown: Boolean get() = snapshot.sheet != null

    /** Closes the drawer and dismisses any presented screen. */
    override fun uncover() {
        if (drawer.open) drawerOpen = false
        // Each step is guarded, so calling this with nothing open publishes no new snapshot.
        if (snapshot.isPresenting) dismissPresented()
    }

    /** The room id of the conversation currently visible, if any. */
    public val visibleConversationRoomId: String? get() = state.visibleConversationRoomId

    // ── Read access ──

    override val primaryRoute: Route? get() = snapshot.primary
    /**
     * Reads only the path and ignores presented stacks and the side route, unlike frontRoute.
     */
    override val topRoute: Route? get() = snapshot.path.lastOrNull()

    // ── Mutations (each publishes a new snapshot) ──

    override fun show(route: Route, presentation: RoutePresentation): Unit =
        mutate { state.show(route, presentation) }

    override fun showMessage(messageId: String, roomId: String): Unit =
        mutate { state.showMessage(messageId, roomId) }

    override fun back(): Unit = mutate { state.back() }
    override fun backToRoot(): Unit = mutate { state.backToRoot() }
    override fun dismissPresented(): Unit = mutate { state.dismissPresented() }

    /** Replaces the navigation state with [snapshot]. */
    public fun restore(snapshot: NavigationSnapshot): Unit = mutate { state.restore(snapshot) }

    /** The route on top of a presented stack: its last path entry, or its root. */
    private val PresentedStack.top: Route
        get() = path.lastOrNull() ?: root

    /**
     * Runs the change first, then copies the new snapshot into Compose state, so Compose readers
     * see each mutation once it is complete. The StateFlow needs no copy because it is the state's
     * own flow.
     */
    private inline fun mutate(change: () -> Unit) {
        change()
        observedSnapshot.value = state.snapshot.value
    }
}
