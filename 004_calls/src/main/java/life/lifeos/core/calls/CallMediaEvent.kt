/*
 * Events a media engine emits on its events flow: local ICE candidates, connection state, remote
 * state messages, notices and audio route changes.
 */
package life.lifeos.core.calls

import life.lifeos.core.contracts.CallSignalIceCandidate

sealed interface CallMediaEvent {
    data class LocalCandidate(val candidate: CallSignalIceCandidate) : CallMediaEvent

    data class Connection(val state: CallConnection) : CallMediaEvent

    data class RemoteState(val state: CallStateMessage) : CallMediaEvent

    data class Notice(val notice: CallNotice) : CallMediaEvent

    data class Route(val route: CallAudioRoute) : CallMediaEvent
}
