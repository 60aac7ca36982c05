/*
 * Wraps each kind of outcome a relay media session reports in one sealed type, each case carrying
 * one payload, so collectors can match every case exhaustively.
 */
package life.lifeos.core.calls

/**
 * Outcomes the relay surfaces.
 */
sealed interface RelayMediaEvent {
    data class PeerReachable(val reachable: Boolean) : RelayMediaEvent
    data class RemoteState(val state: CallStateMessage) : RelayMediaEvent
    data class Notice(val notice: CallNotice) : RelayMediaEvent
    data class Route(val route: CallAudioRoute) : RelayMediaEvent
    data class Video(val video: RelayVideo) : RelayMediaEvent
    data class Ended(val end: RelayMediaEnd) : RelayMediaEvent
}
