package life.lifeos.core.realtime

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

/**
 * Bounded drop-oldest event buffer between the transport's listener callbacks
 * and the consumer. Overflow drops the OLDEST buffered event (never blocks the
 * transport callback) and injects a single `Overflow` marker immediately
 * before the next delivered event, so a data gap is never silent.
 */
class EventBuffer(capacity: Int = CAPACITY) {
    /**
     * The drop callback runs only once events are sent, after construction, so it can read dropped
     * even though dropped is declared below.
     */
    private val channel = Channel<TransportEvent>(capacity, BufferOverflow.DROP_OLDEST) {
        dropped.incrementAndGet()
    }
    private val dropped = AtomicInteger()

    /**
     * The count resets as it is read, so three drops give one Overflow(3) before the next event.
     * consumeAsFlow allows only one collector.
     */
    val events: Flow<TransportEvent> = channel.consumeAsFlow().transform { event ->
        val lost = dropped.getAndSet(0)
        if (lost > 0) emit(TransportEvent.Overflow(lost))
        emit(event)
    }

    /** Non-blocking from the transport thread; overflow drops oldest. */
    fun offer(event: TransportEvent) {
        channel.trySend(event)
    }

    fun close() {
        channel.close()
    }

    fun onClosed(action: () -> Unit) {
        channel.invokeOnClose { action() }
    }

    companion object {
        const val CAPACITY = 256
    }
}
