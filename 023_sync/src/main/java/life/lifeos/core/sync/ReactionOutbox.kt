/*
 * Keeps a persisted queue of reaction presses and pushes them to the server through api.react.
 * Every read or change of the in-memory list goes through locked, which reloads it from the cache
 * whenever the cache's epoch has moved on, and changes bump the changes counter. PairTurns
 * serialises work per pair and is always taken before the list mutex, never inside it. A send
 * delivers at once; drain retries due entries, defer schedules backoff, and drop, expire or a
 * refusal remove entries and emit on rollbacks.
 */
package life.lifeos.core.sync

import java.time.Instant
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import life.lifeos.core.contracts.SetMessageReaction
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure

/**
 * Reactions waiting to reach the server.
 *
 * Queued reactions are kept in the [SnapshotCache] and delivered one pair at a
 * time. A reaction that is refused, expires or runs out of attempts is removed
 * and reported on [rollbacks]. A newer press for the same pair supersedes the
 * queued one.
 */
class ReactionOutbox(
    private val cache: SnapshotCache,
    private val api: MessengerApi,
    private val now: () -> Instant = { Instant.now() },
) {
    // With no replay, an emit made while nobody subscribes is lost; emit suspends only when
    // subscribers lag by more than ROLLBACK_BUFFER.
    private val mutableRollbacks = MutableSharedFlow<ReactionRollback>(extraBufferCapacity = ROLLBACK_BUFFER)
    val rollbacks: SharedFlow<ReactionRollback> = mutableRollbacks.asSharedFlow()

    private val mutex = Mutex()
    // Bumped by each store, each successful storeDurably and each reset; observers learn that
    // something changed, not what.
    private val mutableChanges = MutableStateFlow(0L)
    private val turns = PairTurns()

    private var items: List<PendingReaction> = emptyList()
    // Compared with cache.epoch in locked, so the first call reads from the cache whenever the
    // epoch differs from NOT_LOADED.
    private var loadedEpoch: Long = NOT_LOADED
    val changes: StateFlow<Long> = mutableChanges.asStateFlow()

    suspend fun pending(roomId: String): List<PendingReaction> = locked { items.filter { it.roomId == roomId } }

    suspend fun count(): Int = locked { items.size }

    /** Reactions whose retry time has come. */
    suspend fun dueCount(): Int = locked { items.count(::isDue) }

    /** The next instant something in here wants doing. */
    suspend fun nextMark(includeRetries: Boolean = true): Instant? = locked {
        // Only retries not yet due count. Every item also adds its expiry, createdAt plus
        // OutboxTiming.expiry; createdAt 1000 with a 60 s expiry gives 61000 ms. An empty queue
        // yields null.
        val retries =
            if (includeRetries) {
                items.filterNot(::isDue).map { it.retryAt }
            } else {
                emptyList()
            }
        (retries + items.map { it.createdAt + OutboxTiming.expiry.toMillis() }).minOrNull()?.let(
            Instant::ofEpochMilli,
        )
    }

    /**
     * Press now. Every delivery for one pair runs behind the last.
     *
     * When the press cannot be stored and the delivery was kept back, the
     * press is refused instead of being silently lost.
     */
    suspend fun send(
        roomId: String,
        messageId: String,
        reaction: SetMessageReaction,
    ): ReactionDelivery {
        val pressed = PendingReaction.of(roomId, messageId, reaction, now())
        val (pending, stored) =
            locked {
                // The queued entry for the same pair, if any, is what this press replaces.
                val prior = items.firstOrNull { it.samePair(pressed) }
                // before takes the prior entry's original when one exists, otherwise the opposite
                // of this press's mine flag.
                val queued =
                    pressed.copy(
                        before = prior?.original ?: !pressed.mine,
                    )
                val next = items.filterNot { it.samePair(queued) } + queued
                // On a failed write items stay untouched, so the earlier entry remains queued and
                // this press is only delivered, never kept.
                if (!storeDurably(next)) {
                    return@locked queued to false
                }
                queued to true
            }
        // Delivery runs outside the list lock but inside the pair's turn, so it waits for any
        // drain or expiry on the same pair.
        val delivery = turns.turn(pending.pair) { deliver(pending).delivery }
        // Applied and Refused results are returned unchanged even when storage failed; only Kept
        // needs the stored copy.
        if (!stored && delivery == ReactionDelivery.Kept) {
            cache.logger.warning(
                "reaction_not_queued",
                mapOf("room" to roomId, "reason" to "native_storage_unavailable"),
            )
            return ReactionDelivery.Refused(LocalRefusal.storageUnavailable())
        }
        return delivery
    }

    /** Delivers every queued reaction that is due and counts the ones applied. */
    suspend fun drain(): DrainReport {
        var applied = 0
        // A snapshot keeps the list lock free during network calls; drainPair re-reads each pair's
        // current entry.
        val snapshot = locked { items }
        snapshot.forEach { pending ->
            if (drainPair(pending) is ReactionDelivery.Applied) applied += 1
        }
        return DrainReport(applied)
    }

    /** Past the expiry, the choice is stale. Tell the observer. */
    suspend fun expire(): Int {
        // Example: now 100000 ms with a 60 s expiry gives cutoff 40000, so an entry created at
        // 40000 is stale.
        val cutoff = now().minus(OutboxTiming.expiry).toEpochMilli()
        val stale = locked { items.filter { it.createdAt <= cutoff } }
        stale.forEach { pending ->
            turns.turn(pending.pair) {
                // An entry already removed by then is skipped without a rollback, yet still
                // counted in the returned size.
                drop(pending, ApiError.Transport(TransportFailure.Offline), "expired")
            }
        }
        return stale.size
    }

    suspend fun dropRoom(roomId: String): Boolean = locked {
        val kept = items.filterNot { it.roomId == roomId }
        // True without writing when the room had nothing queued; otherwise the write's result,
        // with memory updated either way.
        kept.size == items.size || store(kept)
    }

    suspend fun reset() {
        mutex.withLock {
            items = emptyList()
            cache.remove(CACHE_KEY)
            // Recording the epoch after the removal stops the next locked call from reloading the
            // old list.
            loadedEpoch = cache.epoch
            mutableChanges.value = mutableChanges.value + 1
        }
    }

    private suspend fun drainPair(queued: PendingReaction): ReactionDelivery? =
        turns.turn(queued.pair) {
            // A newer press may have replaced the snapshot entry, or a delivery removed it.
            val pending = locked { items.firstOrNull { it.samePair(queued) } } ?: return@turn null
            // Entries still in backoff return null, which drain does not count.
            if (!isDue(pending)) return@turn null

            val outcome = deliver(pending)
            when (val delivery = outcome.delivery) {
                is ReactionDelivery.Applied -> Unit
                is ReactionDelivery.Refused -> rolledBack(pending, delivery.error, "refused")
                ReactionDelivery.Kept -> defer(pending, outcome.error ?: ApiError.Transport(TransportFailure.Offline))
            }
            outcome.delivery
        }

    private suspend fun deliver(pending: PendingReaction): Outcome {
        val result =
            try {
                ReactionDelivery.Applied(api.react(pending.messageId, pending.request)) to null
            } catch (cancelled: CancellationException) {
                // Rethrown so coroutine cancellation is not turned into a Kept result by the
                // Exception catch below.
                throw cancelled
            } catch (failure: Exception) {
                val error = ApiError.wrap(failure)
                // Errors without a refusal code leave the list untouched for a later attempt.
                if (DeliveryVerdict.refusalCode(error) == null) {
                    // Kept back: the queued reaction stays for a later attempt.
                    return Outcome(ReactionDelivery.Kept, error)
                }
                ReactionDelivery.Refused(error) to error
            }
        locked {
            // Whether applied or refused, the exact entry sent is removed if still queued.
            if (items.any { it.sameIntent(pending) }) {
                store(items.filterNot { it.sameIntent(pending) })
            } else if (result.first is ReactionDelivery.Applied) {
                val successor = items.firstOrNull { it.samePair(pending) }
                if (successor != null && successor.before != pending.mine) {
                    store(items.map { item -> if (item === successor) item.copy(before = pending.mine) else item })
                }
            }
        }
        return Outcome(result.first, result.second)
    }

    private suspend fun defer(
        pending: PendingReaction,
        error: ApiError,
    ) {
        // Example: attempts 5 gives next 6, reaching MAX_ATTEMPTS, so the entry is dropped;
        // attempts 0 gives next 1 and waits backoff[0].
        val next = pending.attempts + 1
        if (next >= MAX_ATTEMPTS) {
            drop(pending, error, "attempts")
            return
        }
        // Clamping makes attempts beyond the table reuse its last wait.
        val wait = OutboxRecoveryTiming.backoff[(next - 1).coerceAtMost(OutboxRecoveryTiming.backoff.size - 1)]
        val retryAt = now().plus(wait).toEpochMilli()
        locked {
            // Skipped when a newer press replaced the entry meanwhile, leaving the newer one's
            // schedule alone.
            if (items.any { it.sameIntent(pending) }) {
                store(items.map { item -> if (item.sameIntent(pending)) item.copy(attempts = next, retryAt = retryAt) else item })
            }
        }
    }

    private suspend fun drop(
        pending: PendingReaction,
        error: ApiError,
        reason: String,
    ) {
        val removed =
            locked {
                // Only the call that actually removes the entry emits a rollback, so two drops of
                // one entry report once.
                items.firstOrNull { it.sameIntent(pending) }?.also {
                    store(items.filterNot { item -> item.sameIntent(pending) })
                }
            } ?: return
        rolledBack(removed, error, reason)
    }

    private suspend fun rolledBack(
        pending: PendingReaction,
        error: ApiError,
        reason: String,
    ) {
        mutableRollbacks.emit(ReactionRollback(pending, error, reason))
    }

    // A retryAt equal to now already counts as due.
    private fun isDue(pending: PendingReaction): Boolean = pending.retryAt <= now().toEpochMilli()

    // Mutex is not reentrant, so block must never call locked; block is not suspending, so the
    // lock is never held across a suspension inside it.
    private suspend fun <T> locked(block: () -> T): T =
        mutex.withLock {
            if (loadedEpoch != cache.epoch) {
                loadedEpoch = cache.epoch
                items = cache.read(SERIALIZER, CACHE_KEY) ?: emptyList()
            }
            block()
        }

    // Unlike storeDurably, memory and the counter change even when the write fails; the write's
    // result is returned.
    private fun store(next: List<PendingReaction>): Boolean {
        val success = write(next)
        items = next
        mutableChanges.value = mutableChanges.value + 1
        return success
    }

    private fun storeDurably(next: List<PendingReaction>): Boolean {
        val success = write(next)
        if (success) {
            items = next
            mutableChanges.value = mutableChanges.value + 1
        }
        return success
    }

    private fun write(next: List<PendingReaction>): Boolean =
        if (next.isEmpty()) {
            cache.remove(CACHE_KEY)
        } else {
            cache.write(SERIALIZER, next, CACHE_KEY)
        }

    private class Outcome(
        val delivery: ReactionDelivery,
        val error: ApiError? = null,
    )

    /** One mutex per pair, dropped once nobody waits on it. */
    private class PairTurns {
        private class Turn(
            val mutex: Mutex = Mutex(),
            var users: Int = 0,
        )

        private val turns = HashMap<String, Turn>()

        suspend fun <T> turn(
            pair: String,
            block: suspend () -> T,
        ): T {
            val current =
                synchronized(turns) {
                    // The count rises before waiting on the mutex, so the entry stays mapped while
                    // anyone waits and later callers share it.
                    turns.getOrPut(pair) { Turn() }.also { it.users += 1 }
                }
            try {
                return current.mutex.withLock { block() }
            } finally {
                // Runs in finally so an exception or cancellation still lowers the count; the last
                // user removes the entry.
                synchronized(turns) {
                    current.users -= 1
                    if (current.users == 0) turns.remove(pair)
                }
            }
        }
    }

    companion object {
        /** Delivery attempts before a reaction is dropped. */
        const val MAX_ATTEMPTS = 6

        private const val CACHE_KEY = "outbox-reactions"
        private const val NOT_LOADED = -1L
        private const val ROLLBACK_BUFFER = 64

        private val SERIALIZER = ListSerializer(PendingReaction.serializer())
    }
}
