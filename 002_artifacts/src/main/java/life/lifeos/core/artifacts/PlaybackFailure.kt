/*
 * The two kinds of failure that PlaybackEvents.failed reports, alongside a reason string.
 */
package life.lifeos.core.artifacts

enum class PlaybackFailure {
    Unreadable,
    Unreachable,
}
