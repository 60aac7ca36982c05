package life.lifeos.core.shell.navigation

import life.lifeos.core.navigation.Route

/**
 * The facts about this app that the screen reader needs and that only
 * the shell wiring has: titles, availability and confirmation of moves.
 */
interface VoiceScreenFacts {
    /** Whether [source] can be used right now. */
    fun sourceAvailable(source: String): Boolean

    /** The title of [source], for when no screen has declared one. */
    fun sourceTitle(source: String): String

    /** The title for [route], if any. */
    fun title(route: Route): String?

    /** The drawer the hub has open, as the reader words it. */
    fun menuTitle(tools: Boolean): String

    /** Confirm a move to [route]; the answer, or null. */
    suspend fun confirm(route: Route): String?
}
