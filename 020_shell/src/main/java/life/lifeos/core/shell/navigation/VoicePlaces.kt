package life.lifeos.core.shell.navigation

import life.lifeos.core.contracts.AppSource
import life.lifeos.core.contracts.AppView
import life.lifeos.core.featurekit.sources.SourcePick
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.NavigationSnapshot
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.ScreenAddress
import life.lifeos.core.navigation.TelegramChatRoute

/**
 * What the screen is showing, for the Dart side to speak — built from
 * [ScreenAddress] for the address and [AppSource] for the source, plus
 * the title each screen declares.
 *
 * Deliberately thin: the rules of "source of a screen" and "address of
 * a screen" live in [ScreenAddress]/[AppSource]; this only assembles the
 * [AppView]. Pure aside from [learned] — everything per-call is passed in.
 */
class VoicePlaces(private val facts: VoiceScreenFacts) {

    /**
     * Titles declared for routes, keyed by address. Bounded: once
     * [KEPT_TITLES] are kept, the oldest is dropped.
     */
    private val titles = LinkedHashMap<String, String>()

    /**
     * Stash the title a widget declared for [route]. A no-op for a route
     * with no address.
     */
    fun learned(route: Route, title: String) {
        val address = ScreenAddress.of(route, "lifeos") ?: return
        // Titles are kept in insertion order, so the first key is the oldest. Storing an address
        // that is already present keeps its old place in that order.
        if (titles.size >= KEPT_TITLES) titles.remove(titles.keys.first())
        titles[address] = title
    }

    /**
     * The view for [snapshot]. [pick] is the source the hub is rendered
     * in right now, read before this call; [drawer] is which hub drawer
     * is open or opening.
     *
     * Null when the stack is not empty but holds no screen with an
     * address in [pick]'s source, or when no address can be made.
     */
    fun view(
        snapshot: NavigationSnapshot,
        pick: SourcePick,
        drawer: DrawerShown = DrawerShown(),
    ): AppView? {
        // An open or opening drawer wins over anything on the stack. Its address is fixed, and its
        // source is always the hub's current pick.
        if (drawer.open) {
            val address = if (drawer.tools) "/tools" else "/menu"
            return AppView(
                path = address,
                source = AppSource.of(pick.source),
                title = facts.menuTitle(drawer.tools),
            )
        }

        // A full-screen stack wins over a sheet; with neither, the main path.
        val stack = snapshot.fullScreen?.let { listOf(it.root) + it.path }
            ?: snapshot.sheet?.let { listOf(it.root) + it.path }
            ?: snapshot.path

        // The topmost screen with an address in the source the user sees.
        // An empty stack falls back to the hub, which renders [pick.source].
        val onScreen = stack.lastOrNull { ScreenAddress.of(it, pick.source) != null }
        // Past this check, onScreen is null only when the stack is empty, meaning the hub is
        // showing.
        if (onScreen == null && stack.isNotEmpty()) {
            // A non-empty stack with no address of this source: stand still.
            return null
        }
        val address = ScreenAddress.of(onScreen, pick.source) ?: return null
        // A conversation or Telegram chat reports its own source even when the hub shows another
        // one.
        val source = sourceOf(onScreen) ?: pick.source

        // The WhatsApp override applies to the reported source only. The title fallback below
        // still uses source.
        return AppView(
            path = address,
            roomId = (onScreen as? ConversationRoute)?.roomId,
            source = AppSource.of(reportedSource(onScreen, source)),
            title = when {
                // With an empty stack, the hub takes the source's title, never a learned one.
                onScreen == null -> facts.sourceTitle(source)
                else -> titles[address]
                    ?: facts.title(onScreen)
                    ?: facts.sourceTitle(source)
            },
        )
    }

    companion object {
        /**
         * Upper bound on remembered titles. Storing a 33rd drops the oldest.
         */
        private const val KEPT_TITLES = 32

        /**
         * The source to report for [route]: a WhatsApp connector screen is
         * WhatsApp's, anything else keeps [fallback].
         */
        private fun reportedSource(route: Route?, fallback: String) = when ((route as? ConnectorRoute)?.serviceId) {
            "whatsapp" -> "whatsapp"
            else -> fallback
        }

        /**
         * Which source a route belongs to on its own: a conversation is a
         * LifeOS chat, a telegram chat is Telegram's. Null for any other
         * route.
         */
        fun sourceOf(route: Route?): String? = when (route) {
            is ConversationRoute -> "lifeos"
            is TelegramChatRoute -> "telegram"
            else -> null
        }
    }
}
