package life.lifeos.core.navigation

/**
 * One immutable state of the whole navigation stack: the primary path plus the optional sheet,
 * full-screen and side presentations.
 */
data class NavigationSnapshot(
    /** The primary stack, root-first; `path[0]` is the view the primary pane shows. */
    val path: List<Route> = emptyList(),
    /** Open as a sheet, or null. Its own sub-path is discarded when the sheet is dismissed. */
    val sheet: PresentedStack? = null,
    /** A full-screen takeover, or null. */
    val fullScreen: PresentedStack? = null,
    /** Open as a side detail, or null. */
    val side: Route? = null,
) {
    /** The route the primary pane shows (the stack's root), or null when the primary stack is empty. */
    val primary: Route? get() = path.firstOrNull()

    /** The detail pushed above the primary's root. */
    val detailPath: List<Route> get() = path.drop(1)

    /** True when a sheet or full-screen stack is presented over the primary stack. */
    val isPresenting: Boolean get() = sheet != null || fullScreen != null

    /**
     * Every route present in this snapshot — the primary stack, the side detail, and the root and
     * sub-path of the sheet and of the full-screen takeover.
     */
    val routes: Set<Route>
        get() = buildSet {
            // A route present in several stacks appears only once in the set.
            addAll(path)
            side?.let(::add)
            sheet?.let { presentation ->
                add(presentation.root)
                addAll(presentation.path)
            }
            fullScreen?.let { presentation ->
                add(presentation.root)
                addAll(presentation.path)
            }
        }

    /**
     * The conversation room shown on top of the primary stack, or null when a sheet, full-screen
     * takeover or side detail is open, or the top route is not a chat.
     */
    val visibleConversationRoomId: String?
        get() = if (isPresenting || side != null) {
            null
        } else {
            // The last entry is the top of the stack; an empty path yields null.
            when (val top = path.lastOrNull()) {
                is ConversationRoute -> top.roomId
                is TelegramChatRoute -> top.pushRoomId
                else -> null
            }
        }

    /** This snapshot showing [route] with the given [presentation]. */
    fun showing(route: Route, presentation: RoutePresentation): NavigationSnapshot = when (presentation) {
        // A new snapshot also closes the sheet, full-screen and side presentations, because they
        // take their null defaults.
        RoutePresentation.Primary -> NavigationSnapshot(path = listOf(route)) // replaces the stack
        RoutePresentation.Push -> pushing(route)
        // Keeps any full-screen stack and side route; an existing sheet and its sub-path are
        // replaced.
        RoutePresentation.Sheet -> copy(sheet = PresentedStack(route))
        RoutePresentation.FullScreen -> copy(fullScreen = PresentedStack(route))
        // The side detail only shows when nothing is presented over it, so sheet and full-screen
        // are closed.
        RoutePresentation.Side -> copy(sheet = null, fullScreen = null, side = route)
    }

    /**
     * This snapshot showing the conversation [roomId] focused on [messageId].
     *
     * If the path already holds a conversation for [roomId], everything from its last occurrence on is
     * replaced by the focused conversation; otherwise the focused conversation is appended. All
     * presentations (sheet, full-screen, side) are closed.
     */
    fun showingMessage(messageId: String, roomId: String): NavigationSnapshot {
        val focused = ConversationRoute(roomId, messageId)
        // -1 when no conversation for roomId is on the path, which falls through to appending.
        val existing = path.indexOfLast { (it as? ConversationRoute)?.roomId == roomId }
        return NavigationSnapshot(
            path = if (existing >= 0) {
                // Drops the existing conversation and everything above it; with path [A, Conv(r),
                // B], focusing r gives [A, Conv(r, m)].
                path.take(existing) + focused
            } else {
                path + focused
            },
        )
    }

    /**
     * This snapshot after a back gesture: pops the full-screen stack first, then the sheet, then
     * closes the side detail, then drops the primary stack's last entry; a no-op when the stack is empty.
     */
    fun poppingBack(): NavigationSnapshot = when {
        // Full-screen is checked before the sheet, so a takeover over a sheet is dismissed first;
        // the same order applies in pushing.
        fullScreen != null -> copy(fullScreen = fullScreen.popped)
        sheet != null -> copy(sheet = sheet.popped)
        side != null -> copy(side = null)
        path.isNotEmpty() -> copy(path = path.dropLast(1))
        else -> this
    }

    private fun pushing(route: Route): NavigationSnapshot = when {
        fullScreen != null -> copy(fullScreen = fullScreen.pushed(route))
        sheet != null -> copy(sheet = sheet.pushed(route))
        // No presented stack to push onto: the route goes onto the primary path and the side detail closes.
        else -> copy(path = path + route, side = null)
    }
}
