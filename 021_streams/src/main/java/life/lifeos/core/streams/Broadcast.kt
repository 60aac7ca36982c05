package life.lifeos.core.streams

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow

/**
 * Multicast hub: holders expose its [stream] to callers and push fresh values
 * via [yield]. Each subscriber gets its own buffer; if it's full the *oldest
 * queued value is drained* and handed to [onDropped] before the new one is
 * queued. [finish] ends every active stream's flow; finished hubs hand out
 * already-closed flows.
 *
 * [replaysLatest] controls whether newly-attached subscribers receive the
 * current value immediately:
 *  - `false` (the default): only values yielded *after* `stream()` is called
 *    are delivered.
 *  - `true`: the current value is queued for every new subscriber (and
 *    automatic when a [replaying] seed is supplied), also after `finish()`.
 *
 * Thread-safe: yields, subscriptions and finishing are guarded by one lock.
 */
class Broadcast<Value : Any>(
    replaying: Value? = null,
    replaysLatest: Boolean = false,
    private val onDropped: (Value) -> Unit = {},
) {
    private val lock = Any()
    private var current: Value? = replaying
    private val subscribers = mutableSetOf<Channel<Value>>()
    private var finished = false
    // A seed value always turns replay on, even when replaysLatest is passed as false.
    private val replaysLatest = replaysLatest || replaying != null

    /** Snapshot of the most recently yielded value, if any. */
    val latest: Value?
        get() = synchronized(lock) { current }

    /**
     * A fresh per-collector stream: attaches a channel under the lock (finished
     * hubs hand out an already-closed flow), replays [current] first when
     * [replaysLatest] is set, and removes the subscriber once its channel closes.
     */
    fun stream(): Flow<Value> {
        val sub = Channel<Value>(capacity = BUFFER_SIZE)
        synchronized(lock) {
            // The replay is queued before the finished check, so a finished hub's closed flow
            // still emits the latest value first. A fresh channel with 64 slots always has room
            // for it.
            if (replaysLatest) current?.let { sub.trySend(it) }
            if (finished) {
                sub.close()
            } else {
                subscribers.add(sub)
                // This fires when the collector finishes or is cancelled, as well as on finish().
                sub.invokeOnClose { synchronized(lock) { subscribers.remove(sub) } }
            }
        }
        // A consumeAsFlow flow can be collected only once, so each collector needs its own
        // stream() call.
        return sub.consumeAsFlow()
    }

    /** Update the latest value and fan it out to every active stream. */
    fun `yield`(value: Value) {
        synchronized(lock) {
            current = value
            // Delivery happens under the lock, so every subscriber sees values in yield order.
            // onDropped also runs while the lock is held.
            subscribers.forEach { deliver(it, value) }
        }
    }

    /** Close every active stream; subsequent stream() calls get finished flows.
     *  Replaying hubs keep their latest value, so late joiners still see it. */
    fun finish() {
        val toClose = synchronized(lock) {
            finished = true
            subscribers.toList().also { subscribers.clear() }
        }
        // Subscribers are closed after the lock is released. Their close handlers find the set
        // already cleared.
        toClose.forEach { it.close() }
    }

    /**
     * Buffered push: on a full buffer, drain the oldest queued value to
     * [onDropped] and push [value] in its place. Closed channels are skipped.
     */
    private fun deliver(channel: Channel<Value>, value: Value) {
        val result = channel.trySend(value)
        if (result.isSuccess || result.isClosed) return
        // For example, if v1..v64 are queued and v65 arrives, v1 goes to onDropped and the buffer
        // then holds v2..v65.
        channel.tryReceive().getOrNull()?.let { onDropped(it) }
        channel.trySend(value)
    }

    private companion object {
        const val BUFFER_SIZE = 64
    }
}
