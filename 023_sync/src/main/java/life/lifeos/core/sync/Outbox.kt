package life.lifeos.core.sync

import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.OutgoingMessage.State.Sending
import life.lifeos.core.sync.OutgoingMessage.State.Stalled
import life.lifeos.core.sync.SendOutcome.Accepted
import life.lifeos.core.sync.SendOutcome.Queued

/**
 * Messages kept on this device until the server accepts them.
 *
 * The whole queue is stored as one entry in [SnapshotCache] and read again
 * whenever the cache epoch changes. A stored `Sending` item belongs to a
 * previous process and comes back as `Uncertain`.
 */
class Outbox(
    private val cache: SnapshotCache,
    private val api: MessengerApi,
    private val now: () -> Instant = { Instant.now() },
) {
    // Guards items, unreadableRooms and loadedEpoch.
    private val mutex = Mutex()
    private val drafts = OutboxDrafts(api, now)
    private var items: List<OutgoingMessage> = emptyList()

    /**
     * Rooms whose stored queue existed but could not be decoded. A null entry
     * counts for every room.
     */
    private var unreadableRooms: List<String?> = emptyList()

    /**
     * The cache epoch [items] was read in. A different epoch makes the next
     * locked call read the queue from storage again.
     */
    private var loadedEpoch = NOT_LOADED
    private val mutableChanges = MutableStateFlow(0L)
    val reactions = ReactionOutbox(cache, api, now)

    /** Increments after every durable queue write and on reset. */
    val changes: StateFlow<Long> = mutableChanges.asStateFlow()

    suspend fun pending(roomId: String): List<OutgoingMessage> =
        locked { items.filter { it.roomId == roomId } }

    suspend fun waiting(): List<OutgoingMessage> =
        locked { items.filter { it.waiting } }

    suspend fun unsentRooms(): Set<String> =
        locked { items.filterNot { it.state == Sending }.mapTo(mutableSetOf()) { it.roomId } }

    /** How many messages are held in the queue. */
    suspend fun unsentCount(): Int = locked { items.size }

    /**
     * How many unreadable queue entries concern [roomId]; entries without a
     * room count for every room.
     */
    suspend fun unrecovered(roomId: String): Int =
        locked { unreadableRooms.count { it == null || it == roomId } }

    /**
     * Stops counting this room's unrecovered messages. It does NOT restore
     * their content.
     */
    suspend fun dismissUnrecovered(roomId: String) {
        // Null entries are removed here too. Because they count for every room, dismissing one
        // room also lowers the count of every other room.
        locked { unreadableRooms = unreadableRooms.filterNot { it == null || it == roomId } }
    }

    /**
     * Adds [message], replacing any queued item with the same id. False when
     * the queue could not be stored.
     */
    suspend fun enqueue(message: OutgoingMessage): Boolean = locked {
        // A Sending message is not in flight in this queue; its outcome is
        // unknown, so it is stored as Uncertain.
        val runnable = if (message.state == Sending) message.copy(state = OutgoingMessage.State.Uncertain) else message
        // A replaced item moves to the end of the queue and loses its earlier place.
        val next = items.filterNot { it.id == runnable.id } + runnable
        store(next)
    }

    /**
     * Drops every queued message and reaction for [roomId]. True when both
     * removals were stored.
     */
    suspend fun dropRoom(roomId: String): Boolean {
        val messagesDropped = locked {
            // The room's unrecovered entries go with it.
            unreadableRooms = unreadableRooms.filterNot { it == roomId }
            val next = items.filterNot { it.roomId == roomId }
            // When nothing matches, the write is skipped and the removal counts as stored.
            next.size == items.size || store(next)
        }
        // reactions.dropRoom comes before the && so it runs even when the message removal was not
        // stored.
        return reactions.dropRoom(roomId) && messagesDropped
    }

    /**
     * Attempts one queued item. With [ordered], an item behind a waiting
     * message of the same room is left alone.
     */
    suspend fun send(
        id: String,
        ordered: Boolean = true,
        report: SendAttemptReport = SendAttemptReport.ignored,
    ): SendOutcome {
        val message = locked { items.find { it.id == id } } ?: return SendOutcome.Uncertain
        if (message.state == Sending) return SendOutcome.Uncertain
        // Keep the room's order.
        if (ordered && behindAnother(message)) return SendOutcome.Uncertain
        return attempt(message, report)
    }

    /**
     * Works through the queue, oldest first per room. Marks everything
     * picked up as sending before touching the network.
     */
    suspend fun drain(roomId: String? = null): DrainReport {
        var delivered = 0
        var hadPending = false
        for (room in rooms(roomId)) {
            var blocked = false
            while (true) {
                val next = locked {
                    items.find { it.roomId == room && it.waiting }
                } ?: break
                // A Sending item means an attempt for this room is already in flight. Later items
                // wait behind it.
                if (next.state == Sending) {
                    blocked = true
                    break
                }
                // No attempt happens after the deadline.
                if (expired(next)) {
                    // If the NOT_SENT write fails, the item stays waiting, and the loop would find
                    // it again. The room is marked blocked and left instead.
                    if (!update(next.id) { it.copy(state = NOT_SENT) }) blocked = true
                    else continue
                    break
                }
                when (attempt(next)) {
                    is Accepted -> delivered += 1
                    // A refusal that could not be stored leaves the item waiting, so the room stops
                    // here instead of finding it again.
                    is SendOutcome.Refused -> if (locked { items.any { it.id == next.id && it.waiting } }) {
                        blocked = true
                        break
                    }
                    // These outcomes leave the item in the queue, so the room stops here to keep
                    // its order.
                    Queued, SendOutcome.Uncertain -> {
                        blocked = true
                        break
                    }
                }
            }
            // The report says a room still had pending items when its loop stopped early.
            if (blocked) hadPending = true
        }
        return DrainReport(delivered, hadPending)
    }

    /**
     * Flips [OutgoingMessage.State.Uncertain] rows older than
     * [OutboxTiming.stalledAfter] to [OutgoingMessage.State.Stalled], and
     * expired Uncertain or Stalled rows to not sent. True iff anything changed.
     */
    suspend fun markStalled(): Boolean {
        val cutoff = now().minus(OutboxTiming.stalledAfter)
        var changed = false
        locked {
            val next = items.map { m ->
                when {
                    // Idle rows past the deadline are given up as not sent.
                    (m.state == OutgoingMessage.State.Uncertain || m.state == Stalled) && expired(m) -> {
                        changed = true
                        m.copy(state = NOT_SENT)
                    }
                    // !isAfter includes the boundary: a row created exactly stalledAfter ago is
                    // stalled.
                    m.state == OutgoingMessage.State.Uncertain && !m.createdAt.isAfter(cutoff) -> {
                        changed = true
                        m.copy(state = Stalled)
                    }
                    else -> m
                }
            }
            if (changed) store(next)
        }
        return changed
    }

    /** Whether [message]'s deadline has passed. */
    suspend fun isExpired(message: OutgoingMessage): Boolean =
        locked { expired(message) }

    /**
     * Puts [id] back at the end of the queue as `Uncertain`, with its clock
     * starting now. False when the item is gone or the queue could not be
     * stored.
     */
    suspend fun requeue(id: String): Boolean = locked {
        val message = items.find { it.id == id } ?: return@locked false
        val next = items.filterNot { it.id == id } +
            message.copy(createdAt = now(), state = OutgoingMessage.State.Uncertain)
        store(next)
    }

    /** Removes a message from the queue. */
    suspend fun discard(id: String) {
        locked {
            val next = items.filterNot { it.id == id }
            // Nothing removed means no write and no throw.
            if (next.size != items.size && !store(next)) throw LocalRefusal.storageUnavailable()
        }
    }

    /**
     * Removes every queued send for a room in one batch and returns how many
     * were removed. Throws when the removal could not be stored.
     */
    suspend fun discardAll(roomId: String): Int = locked {
        val next = items.filterNot { it.roomId == roomId }
        val removed = items.size - next.size
        // Nothing removed means no write and no throw.
        if (removed > 0 && !store(next)) throw LocalRefusal.storageUnavailable()
        removed
    }

    /** Clears the queue, its reactions and the stored outbox. */
    suspend fun reset() {
        // Reactions are cleared outside this mutex and before the message queue.
        reactions.reset()
        // Uses the mutex directly, so no restore from storage runs before clearing.
        mutex.withLock {
            items = emptyList()
            unreadableRooms = emptyList()
            cache.remove(cacheKey)
            // Taking the current epoch means the next locked call does not read storage again.
            loadedEpoch = cache.epoch
            mutableChanges.value++
        }
    }

    /**
     * One send attempt: marks the item as sending, checks its drafts, sends
     * it and removes it once the server accepted it.
     */
    private suspend fun attempt(
        message: OutgoingMessage,
        report: SendAttemptReport = SendAttemptReport.ignored,
    ): SendOutcome {
        // Without a stored Sending claim, nothing is sent.
        if (!update(message.id) { it.copy(state = Sending) }) {
            // The item's state is not changed because nothing could be stored.
            return SendOutcome.Refused(LocalRefusal.storageUnavailable(), message.id)
        }
        stoppedByDrafts(message)?.let { return it }
        val accepted = try {
            api.send(message.roomId, message.request)
        } catch (cancelled: CancellationException) {
            // NonCancellable lets the state write take the mutex even though this coroutine is
            // cancelled. Without it the item would stay Sending both on disk and in memory.
            withContext(NonCancellable) { rememberUncertain(message.id, message.state) }
            throw cancelled
        } catch (failure: Exception) {
            val error = ApiError.wrap(failure)
            report.reported(
                if (error == ApiError.SignInRequired || error == ApiError.UpgradeRequired) {
                    SendAttempt.NotSent
                } else {
                    SendAttempt.Failed
                },
            )
            return settle(message, error)
        }
        report.reported(SendAttempt.Accepted)
        // The server has already accepted the message, so a failed removal is only logged. The row
        // stays Sending, and a later process reads it as Uncertain.
        try {
            discard(message.id)
        } catch (failure: ApiError) {
            cache.logger.warning("outbox_acknowledgement_not_persisted", mapOf("reason" to failure.logReason))
        }
        return Accepted(accepted, message.id)
    }

    /**
     * Checks the message's drafts before sending. Null when the send may go
     * ahead; otherwise the outcome to report instead.
     */
    private suspend fun stoppedByDrafts(message: OutgoingMessage): SendOutcome? {
        val check = try {
            drafts.check(message)
        } catch (cancelled: CancellationException) {
            withContext(NonCancellable) { rememberUncertain(message.id, message.state) }
            throw cancelled
        }
        return when (check) {
            DraftCheck.Live -> null
            DraftCheck.Unknown -> {
                cache.logger.warning("outbox_drafts_unchecked", mapOf("room" to message.roomId))
                rememberUncertain(message.id, message.state)
                SendOutcome.Uncertain
            }
            is DraftCheck.Expired -> expire(message, check.ids)
        }
    }

    /**
     * Strips expired attachments from the queued item and refuses it as
     * `invalid_attachment` before anything reaches the server.
     */
    private suspend fun expire(message: OutgoingMessage, expired: List<String>): SendOutcome {
        // Attachment ids minus the expired ones. An empty remainder is stored as null.
        val remaining = message.request.attachmentIds.orEmpty() - expired.toSet()
        cache.logger.warning(
            "outbox_attachments_expired",
            mapOf("room" to message.roomId, "expired" to "${expired.size}", "remaining" to "${remaining.size}"),
        )
        val stored = update(message.id) {
            it.copy(
                request = it.request.copy(attachmentIds = remaining.ifEmpty { null }),
                state = OutgoingMessage.State.Refused("invalid_attachment"),
            )
        }
        return if (stored) SendOutcome.Refused(OutboxDrafts.expiredRefusal(), message.id)
        else {
            // The refusal was not stored, so the item is returned from Sending to Uncertain, or
            // kept Stalled.
            rememberUncertain(message.id, message.state)
            SendOutcome.Refused(LocalRefusal.storageUnavailable(), message.id)
        }
    }

    /**
     * Turns a failed send into its outcome: a refusal code from
     * [DeliveryVerdict] refuses the item, anything else leaves it uncertain.
     */
    private suspend fun settle(message: OutgoingMessage, failure: ApiError): SendOutcome {
        val code = DeliveryVerdict.refusalCode(failure)
        if (code == null) {
            rememberUncertain(message.id, message.state)
            return SendOutcome.Uncertain
        }
        return if (update(message.id) { it.copy(state = OutgoingMessage.State.Refused(code)) })
            SendOutcome.Refused(failure, message.id)
        else {
            rememberUncertain(message.id, message.state)
            SendOutcome.Refused(LocalRefusal.storageUnavailable(), message.id)
        }
    }

    /**
     * Remembers that the outcome of an attempt is unknown. If disk cannot hold
     * even that state, only the runtime item changes.
     */
    private suspend fun rememberUncertain(id: String, was: OutgoingMessage.State) {
        // A stalled message stays stalled.
        val kept = if (was == Stalled) Stalled else OutgoingMessage.State.Uncertain
        if (update(id) { it.copy(state = kept) }) return
        // Memory-only fallback: the stored row keeps its old state. The next epoch change reloads
        // it, and a stored Sending row then comes back as Uncertain.
        locked {
            items = items.map { if (it.id == id) it.copy(state = kept) else it }
        }
        cache.logger.warning("outbox_uncertain_state_volatile")
    }

    /** True when a waiting message from the same room is earlier in the queue. */
    private fun behindAnother(message: OutgoingMessage): Boolean {
        // If id is not in the queue, every item counts as ahead of it.
        val ahead = items.takeWhile { it.id != message.id }
        return ahead.any { it.roomId == message.roomId && it.waiting }
    }

    // Strictly greater: an item aged exactly OutboxTiming.expiry is not yet expired.
    private fun expired(message: OutgoingMessage): Boolean =
        Duration.between(message.createdAt, now()) > OutboxTiming.expiry

    /** Rooms to drain, in queue order. */
    private fun rooms(only: String?): List<String> {
        val all = items.map { it.roomId }.distinct()
        // A room with nothing queued gives an empty list, and drain does nothing.
        return if (only == null) all else if (only in all) listOf(only) else emptyList()
    }

    /** True when the identified item still exists and the replacement was written. */
    private suspend fun update(id: String, change: (OutgoingMessage) -> OutgoingMessage): Boolean =
        locked {
            if (items.none { it.id == id }) return@locked false
            store(items.map { if (it.id == id) change(it) else it })
        }

    // kotlinx Mutex is not reentrant, and the block is not a suspend function, so callers cannot
    // nest locked calls. Every locked read sees the queue of the current cache epoch.
    private suspend fun <R> locked(block: () -> R): R = mutex.withLock {
        if (loadedEpoch != cache.epoch) restore()
        block()
    }

    /**
     * Reads the queue from storage for the current cache epoch. A stored
     * [OutgoingMessage.State.Sending] item was sent by a previous process, so
     * it is recovered as [OutgoingMessage.State.Uncertain].
     */
    private fun restore() {
        // The epoch is recorded before reading, so the read is tied to this epoch.
        loadedEpoch = cache.epoch
        val restored = OutboxRestore(cache, cacheKey, now()).read()
        items = restored.items.map(::settledAtStart)
        unreadableRooms = restored.unreadableRooms
    }

    /** Writes the whole list and adopts it only on success. */
    private fun store(next: List<OutgoingMessage>): Boolean {
        val stored = cache.write(itemsSerializer, next, cacheKey)
        if (stored) {
            // Memory changes only after a successful write, so items matches what is stored.
            items = next
            mutableChanges.value++
        }
        return stored
    }

    private companion object {
        // No epoch loaded yet.
        const val NOT_LOADED = -1L
        const val cacheKey = "outbox"

        val itemsSerializer: KSerializer<List<OutgoingMessage>> = OutboxRestore.itemsSerializer

        // State of a message that expired before it was sent.
        val NOT_SENT = OutgoingMessage.State.Refused("not_sent")

        /**
         * The crash-recovery state of a stored item: a `Sending` row was
         * mid-transport when its process died, so its outcome is unknown.
         */
        fun settledAtStart(message: OutgoingMessage): OutgoingMessage =
            if (message.state == Sending) message.copy(state = OutgoingMessage.State.Uncertain) else message
    }
}
