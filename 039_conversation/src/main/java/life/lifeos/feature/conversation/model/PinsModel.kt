package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import life.lifeos.core.contracts.PinnedMessage
import life.lifeos.core.contracts.RoomPins
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SequenceOrder
import life.lifeos.core.sync.pin
import life.lifeos.core.sync.pins
import life.lifeos.core.sync.unpin
import life.lifeos.feature.conversation.logic.Stale

/**
 * Live state for a room's pinned messages: what the banner shows, whether a refresh is
 * needed, and the local record of pin changes.
 *
 * The identity of a pin is the message it refers to.
 */
public class PinsModel(
    private val roomId: String,
    private val services: AppServices,
) {
    public sealed interface Phase {
        public data object Idle : Phase
        public data object Loading : Phase
        public data object Ready : Phase
        public data class Failed(public val error: ApiError) : Phase
    }

    public data class Snapshot(
        public val pins: List<PinnedMessage> = emptyList(),
        public val phase: Phase = Phase.Idle,
        public val pendingMessageId: String? = null,
        /** Whether [pins] came from the server this session, rather than the cache (or
         *  nothing at all). Only the former is written back to the cache. */
        public val isKnown: Boolean = false,
        /** Which pin the banner is showing. Only ever local. */
        public val shownId: String? = null,
    ) {
        /** Pins newest-first, by when they were pinned. */
        private val ordered: List<PinnedMessage>
            get() = pins.sortedByDescending { it.pinnedAt }

        /** The pin the banner shows: the one being walked through, or the newest. A pin
         *  the list has since dropped falls back to its newest, rather than a banner
         *  that has nothing to point at. */
        public val shown: PinnedMessage?
            get() = ordered.firstOrNull { it.message.id == shownId } ?: ordered.firstOrNull()

        /**
         * One-based position of the banner's pin among the pins, newest first. With three pins and
         * the newest shown it is 1. With no pins, [shown] is null and this is 0.
         */
        public val shownPosition: Int
            get() = ordered.indexOf(shown) + 1

        /** Step to the next pin, wrapping to the newest — so the banner always has one
         *  to show and reads as a carousel. Returns this value unchanged when [shown]
         *  is missing. */
        public fun advanced(): Snapshot {
            // [shown] is taken from this same list, so it can be missing only when there are no
            // pins.
            val list = ordered
            val at = list.indexOf(shown)
            if (at < 0) return this
            // The modulo wraps past the oldest pin. With three pins and the third shown, (2 + 1) %
            // 3 = 0, the newest. The list cannot be empty here, since `at` is at least 0.
            return copy(shownId = list[(at + 1) % list.size].message.id)
        }

        /** Whether [messageId] is one of these pins. */
        public fun isPinned(messageId: String): Boolean =
            pins.any { it.message.id == messageId }

        /**
         * Drops the pins of [messageId].
         */
        public fun forgetting(messageId: String): Snapshot =
            copy(pins = pins.filterNot { it.message.id == messageId })

        /**
         * Fills from the cache. Never overwrites: a load that answered this session is
         * the fresher of the two.
         */
        public fun restored(cached: List<PinnedMessage>): Snapshot =
            if (isKnown) this else copy(pins = cached)

        /**
         * Drops every main-timeline pin at or before [sequence] — the sequence a clearing
         * ran up to.
         */
        public fun clearedThrough(sequence: String): Snapshot =
            copy(
                pins = pins.filterNot {
                    // Only main-timeline pins; pins inside a thread are kept.
                    it.message.threadRootId == null &&
                        !SequenceOrder.less(sequence, it.message.sequence)
                },
            )
    }

    /**
     * How long a load stays fresh: [refreshIfStale] skips loads inside this window.
     */
    private companion object {
        /**
         * 30 seconds.
         */
        const val REFRESH_MILLIS: Long = 30_000
    }

    private val mutableState = MutableStateFlow(Snapshot())

    /** The model's state, for views to read. A [StateFlow], so it always has a value. */
    public val state: StateFlow<Snapshot> = mutableState.asStateFlow()

    private val stored = services.timelines.pins(roomId)

    /**
     * Freshness is timed by the sync service's clock, not the device's.
     */
    private val stale = Stale(
        REFRESH_MILLIS,
    ) { services.sync.now().toEpochMilli() }

    /**
     * Seeds from the cache, so there is something to show before a load answers.
     *
     * Only fills a model whose pins have not come from the server yet.
     */
    public suspend fun restore() {
        // Early exit that skips the cache read. [Snapshot.restored] checks again, because a load
        // may answer while the read is suspended.
        if (mutableState.value.isKnown) return
        val cached = stored.read() ?: return
        mutableState.update { it.restored(cached) }
    }

    /**
     * Refreshes unless the banner was refreshed recently.
     */
    public suspend fun refreshIfStale() {
        // Loads stay due until one succeeds, because a failed load never marks them done.
        if (stale.due) load()
    }

    /**
     * Loads the room's pins.
     *
     * A failure empties nothing: the pins already showing stay as they are.
     */
    public suspend fun load() {
        // Only the first load shows Loading. A reload from Ready or Failed keeps that phase until
        // the answer arrives.
        if (mutableState.value.phase == Phase.Idle) {
            mutableState.value = mutableState.value.copy(phase = Phase.Loading)
        }
        val result: Result<RoomPins> = try {
            Result.success(services.messenger.pins(roomId))
        } catch (cancelled: CancellationException) {
            // Rethrown so cancelling the caller cancels the load rather than recording it as a
            // failure.
            throw cancelled
        } catch (failure: Exception) {
            Result.failure(ApiError.wrap(failure))
        }
        // On success the server's list replaces the pins outright. The cache is written and the
        // window restarted only on success.
        result.fold(
            onSuccess = { loaded ->
                mutableState.value = mutableState.value.copy(
                    pins = loaded.pins,
                    phase = Phase.Ready,
                    isKnown = true,
                )
                stored.write(loaded.pins)
                stale.done()
            },
            onFailure = { raw ->
                val error = raw.apiError
                // Failed phase even with cached pins showing.
                mutableState.value = mutableState.value.copy(phase = Phase.Failed(error))
                // Logged so a failed load can be told apart from a room with nothing pinned.
                services.logger.warning(
                    "room_pins_failed",
                    mapOf("room" to roomId, "reason" to error.logReason),
                )
            },
        )
    }

    /**
     * Drops a message's pins from the live [state], and from the cache once the pins
     * are known.
     *
     * Does not call the server.
     */
    public fun forget(messageId: String) {
        // With pins that are not yet known, only the live state changes and the cache is left
        // alone.
        remembered { it.forgetting(messageId) }
    }

    /**
     * Advances the banner to the next pin. Local and immediate — it is the client's own
     * notion of what it has looked at.
     */
    public fun opened() {
        // Not `remembered`: which pin the banner is on is local only, so it has nothing
        // to put in the cache.
        mutableState.update { it.advanced() }
    }

    /**
     * Records a clearing through [sequence], dropping the main-timeline pins it covers.
     */
    public fun clearedThrough(sequence: String) {
        // Only main-timeline pins whose sequence is at or before [sequence] are dropped. Pins
        // inside a thread are kept.
        remembered { it.clearedThrough(sequence) }
    }

    /**
     * Pins or unpins a message, taking the room's pins from the server's answer.
     *
     * Ignored while another change is pending. A failure leaves the pins as they were
     * and shows a failure toast.
     */
    public suspend fun change(messageId: String, pinned: Boolean) {
        // Re-entrancy guard: a second tap while a change is in flight is ignored rather
        // than firing a second request.
        if (mutableState.value.pendingMessageId != null) return
        // Set before the request suspends, so a second call that arrives meanwhile sees it and
        // returns.
        mutableState.value = mutableState.value.copy(pendingMessageId = messageId)
        val result: Result<RoomPins> = try {
            Result.success(
                if (pinned) services.messenger.pin(roomId, messageId)
                else services.messenger.unpin(roomId, messageId),
            )
        } catch (cancelled: CancellationException) {
            mutableState.update { it.copy(pendingMessageId = null) }
            // Rethrown so cancellation propagates instead of being shown as a failure toast.
            throw cancelled
        } catch (failure: Exception) {
            Result.failure(ApiError.wrap(failure))
        }
        // Both branches clear the pending id, otherwise every later change would be ignored.
        result.fold(
            onSuccess = { updated ->
                mutableState.value = mutableState.value.copy(
                    pins = updated.pins,
                    phase = Phase.Ready,
                    pendingMessageId = null,
                )
                stored.write(updated.pins)
            },
            onFailure = { raw ->
                val error = raw.apiError
                mutableState.value = mutableState.value.copy(pendingMessageId = null)
                services.toasts.showFailure(error, services.localizer.message(error))
                services.logger.warning(
                    "room_pin_change_failed",
                    mapOf("room" to roomId, "reason" to error.logReason),
                )
            },
        )
    }

    /**
     * Applies [change] to the state atomically, and mirrors the resulting pins to the
     * cache once they are known.
     */
    private fun remembered(change: (Snapshot) -> Snapshot) {
        // `updateAndGet` may run [change] more than once under contention, so [change] must only
        // compute a new value. The cache then receives the value that was actually stored.
        val updated = mutableState.updateAndGet { change(it) }
        // Pins that came only from the cache are never written back to it.
        if (updated.isKnown) stored.write(updated.pins)
    }
}
