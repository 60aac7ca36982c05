/*
 * Keeps one room's outgoing messages moving between the outbox store and the pending and
 * unrecovered state flows that callers observe. send enqueues a message, reloads, then launches
 * delivery in the dependencies' scope; deliver re-sends a message from the pending list, and
 * settle discards entries whose client request ids came back in synced room messages. Every outbox
 * call runs on the io dispatcher through onIo, and successful changes are followed by reload so
 * the flows mirror storage. Delivery reloads before the attempt and again afterwards, even when
 * the caller is cancelled.
 */
package life.lifeos.core.sync

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.AcceptedRoomMessage
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.observability.SendMeasurement

/**
 * Outgoing messages of one room: queues them in the outbox, delivers
 * them, measures every attempt through the dependencies' metrics and
 * reloads the pending list after each change.
 **/
class TimelineOutgoing internal constructor(
    private val roomId: String,
    private val dependencies: SyncDependencies,
    private val applyAccepted: (AcceptedRoomMessage) -> Unit = {},
    private val roomPurpose: () -> String = { "" },
) {
    // Written only by reload, which replaces the whole list with the outbox's current view.
    private val mutablePending = MutableStateFlow<List<OutgoingMessage>>(emptyList())

    private val mutableUnrecovered = MutableStateFlow(0)

    /** Messages of this room that are still in the outbox. */
    val pending: StateFlow<List<OutgoingMessage>> = mutablePending.asStateFlow()

    // Number of this room's entries the outbox reports as unrecovered; dismissUnrecovered asks the
    // outbox to clear them.
    val unrecovered: StateFlow<Int> = mutableUnrecovered.asStateFlow()

    suspend fun reload() {
        onIo {
            mutablePending.value = dependencies.outbox.pending(roomId)
            mutableUnrecovered.value = dependencies.outbox.unrecovered(roomId)
        }
    }

    /** This room's pending reactions; [current] itself when they have not changed. */
    suspend fun reloadReactions(current: List<PendingReaction>): List<PendingReaction> {
        val fresh = onIo { dependencies.outbox.reactions.pending(roomId) }
        // Equal contents keep the caller's own list instance, so an unchanged result can be
        // spotted by reference.
        return if (fresh == current) current else fresh
    }

    suspend fun send(
        request: SendRoomMessage,
        voice: Boolean,
        onQueued: () -> Unit,
    ): SendOutcome {
        // Measure from composing, so queue time counts towards the send.
        val measurement = dependencies.metrics.sendStarted(roomPurpose())
        // The voice flag is stored as true or null, never false.
        val message = OutgoingMessage(
            roomId = roomId,
            request = request,
            createdAt = dependencies.now(),
            voice = if (voice) true else null,
        )
        // When enqueue returns false, nothing is queued and no delivery is launched; the refusal
        // carries the request's client id.
        if (!onIo { dependencies.outbox.enqueue(message) }) {
            dependencies.logger.warning(
                "message_not_queued",
                mapOf("room" to roomId, "reason" to "native_storage_unavailable"),
            )
            return SendOutcome.Refused(
                LocalRefusal.storageUnavailable(),
                request.clientRequestId,
            )
        }
        // Reloading first means pending already holds the new message when onQueued runs.
        reload()
        onQueued()
        // The client request id is passed as the outbox id, the same id settle matches against.
        // Launching here lets send return Queued without waiting for the network.
        dependencies.scope.launch {
            deliverMeasured(request.clientRequestId, ordered = true, measurement)
        }
        return SendOutcome.Queued
    }

    suspend fun deliver(id: String): SendOutcome {
        // The cached list is searched, so an id not yet reloaded gives null and takes the
        // out-of-order path below.
        val message = pending.value.firstOrNull { it.id == id }
        if (message?.state == OutgoingMessage.State.Refused("not_sent")) {
            // A message that was never sent is requeued before it is
            // delivered in order again.
            if (!onIo { dependencies.outbox.requeue(id) }) {
                return SendOutcome.Refused(
                    LocalRefusal.storageUnavailable(),
                    requestId = id,
                )
            }
            // This gets a new measurement, so its time counts from the retry, not from composing.
            return deliverMeasured(id, ordered = true, measurement = dependencies.metrics.sendStarted(roomPurpose()))
        }
        // Anything else is delivered out of order.
        return deliverMeasured(id, ordered = false, measurement = dependencies.metrics.sendStarted(roomPurpose()))
    }

    /**
     * Delivers one queued message, reloading the pending list before
     * and after the attempt.
     **/
    private suspend fun deliverMeasured(
        id: String,
        ordered: Boolean,
        measurement: SendMeasurement,
    ): SendOutcome {
        reload()
        return try {
            onIo { deliverRecorded(id, ordered, measurement) }
        } finally {
            // NonCancellable makes the final reload run even when the delivering coroutine is
            // cancelled mid-send.
            withContext(NonCancellable) { reload() }
        }
    }

    private suspend fun deliverRecorded(
        id: String,
        ordered: Boolean,
        measurement: SendMeasurement,
    ): SendOutcome {
        // Accepted and Failed events finish the measurement with success or failure; NotSent
        // leaves it unfinished.
        val outcome = dependencies.outbox.send(id, ordered) { event ->
            when (event) {
                SendAttempt.Accepted -> measurement.finished(true)
                SendAttempt.Failed -> measurement.finished(false)
                SendAttempt.NotSent -> Unit
            }
        }
        if (outcome is SendOutcome.Accepted) {
            // Runs on the io dispatcher, since deliverRecorded is called inside onIo.
            applyAccepted(outcome.accepted)
        }
        if (outcome == SendOutcome.Uncertain) {
            dependencies.recovery.kick()
        }
        return outcome
    }

    suspend fun settle(messages: List<RoomMessage>) {
        val currentPending = pending.value
        // Empty pending or no matches return early, skipping io work and the reload.
        if (currentPending.isEmpty()) return
        // Messages without a client request id are skipped; synced ids a and b against pending a
        // and c discard only a.
        val arrived = messages.mapNotNullTo(HashSet()) { it.clientRequestId }
        val homeserverAccepted = currentPending.filter { it.id in arrived }
        if (homeserverAccepted.isEmpty()) return
        try {
            onIo {
                for (message in homeserverAccepted) {
                    dependencies.outbox.discard(message.id)
                }
            }
        } finally {
            // The list is reloaded even if a discard throws partway, so it shows whatever was
            // removed.
            withContext(NonCancellable) { reload() }
        }
    }

    suspend fun discard(id: String) {
        onIo { dependencies.outbox.discard(id) }
        reload()
    }

    suspend fun dismissUnrecovered() {
        onIo { dependencies.outbox.dismissUnrecovered(roomId) }
        reload()
    }

    suspend fun purge(): Int {
        val discarded = onIo {
            dependencies.outbox.discardAll(roomId).also {
                // dropRoom runs after discardAll has already emptied the outbox, so a failure here
                // throws with the messages gone and skips the reload.
                if (!dependencies.outbox.reactions.dropRoom(roomId)) {
                    throw LocalRefusal.storageUnavailable()
                }
            }
        }
        reload()
        return discarded
    }

    private suspend fun <Result> onIo(block: suspend () -> Result): Result =
        withContext(dependencies.io) { block() }
}
