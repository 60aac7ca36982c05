/*
 * A closed set of media link states, in which only Failed carries a reason.
 */
package life.lifeos.core.telegramcalls

sealed interface MediaLink {
    data object Connecting : MediaLink
    data object Connected : MediaLink
    data class Failed(val reason: String) : MediaLink
}
