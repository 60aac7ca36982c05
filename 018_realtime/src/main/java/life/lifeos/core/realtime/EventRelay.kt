/*
 * Translates Centrifugal client callbacks into TransportEvent values and offers them to the shared
 * EventBuffer, so connection changes, errors, recovery outcomes and publications reach the
 * consumer as one ordered stream. Offers never block the callback thread; a full buffer drops its
 * oldest event instead.
 */
package life.lifeos.core.realtime

import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.ConnectedEvent
import io.github.centrifugal.centrifuge.ConnectingEvent
import io.github.centrifugal.centrifuge.DisconnectedEvent
import io.github.centrifugal.centrifuge.ErrorEvent
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.ServerPublicationEvent
import io.github.centrifugal.centrifuge.ServerSubscribedEvent

/**
 * Centrifugal `EventListener` -> `EventBuffer` forwarder.
 */
internal class EventRelay(private val events: EventBuffer) : EventListener() {
    override fun onConnecting(client: Client, event: ConnectingEvent) {
        events.offer(TransportEvent.Connecting)
    }

    override fun onConnected(client: Client, event: ConnectedEvent) {
        events.offer(TransportEvent.Connected)
    }

    override fun onDisconnected(client: Client, event: DisconnectedEvent) {
        // A null reason becomes an empty string, so Disconnected always carries a non-null reason.
        events.offer(TransportEvent.Disconnected(event.code, event.reason ?: ""))
    }

    override fun onError(client: Client, event: ErrorEvent) {
        // The HTTP status is appended only when the error has one, e.g. a TimeoutException with
        // code 503 yields "TimeoutException, http=503".
        val http = event.getHttpResponseCode()?.let { ", http=$it" } ?: ""
        events.offer(
            TransportEvent.Failure(event.getError()::class.java.simpleName + http),
        )
    }

    /**
     * An event is offered only when RecoveryFailed.after returns non-null for the recovering and
     * recovered flags; otherwise this callback offers nothing.
     */
    override fun onSubscribed(client: Client, event: ServerSubscribedEvent) {
        // Recovery miss: data gaps are never silent.
        TransportEvent.RecoveryFailed.after(event.wasRecovering(), event.getRecovered())?.let {
            events.offer(it)
        }
    }

    override fun onPublication(client: Client, event: ServerPublicationEvent) {
        // A missing channel or payload becomes an empty string or empty byte array, so Publication
        // never holds nulls.
        events.offer(
            TransportEvent.Publication(event.getChannel() ?: "", event.getData() ?: ByteArray(0)),
        )
    }
}
