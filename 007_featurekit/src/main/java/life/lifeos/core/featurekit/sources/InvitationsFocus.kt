package life.lifeos.core.featurekit.sources

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Carries "focus this invitation" requests to whoever collects [requests].
 *
 * A conflated [Channel] rather than state: a focus request is a one-shot intent, and the receiver
 * may not be collecting yet when it arrives. The channel keeps the latest request until something
 * collects.
 */
class InvitationsFocus {
    private val pending = Channel<InvitationsRequest>(Channel.CONFLATED)

    /** Focus requests, each delivered to one collector. */
    val requests: Flow<InvitationsRequest> = pending.receiveAsFlow()

    fun request(invitationId: String?) {
        // On a conflated channel trySend does not suspend; an uncollected request is replaced, so
        // only the latest id, even null, survives.
        pending.trySend(InvitationsRequest(invitationId))
    }
}
