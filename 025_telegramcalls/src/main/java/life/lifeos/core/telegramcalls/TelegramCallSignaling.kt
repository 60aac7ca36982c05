/*
 * Buffers incoming call signal packets until link() is called, then hands them to parts.media, and
 * sends outgoing packets through parts.gateway with bounded retries. A single mutex serializes
 * receive, link and close, so packets buffered before link() are delivered before any packet that
 * arrives after it.
 */
package life.lifeos.core.telegramcalls

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.SendTelegramCallSignal

internal class TelegramCallSignaling(
  private val parts: TelegramCallParts,
  private val retryDelays: List<Long> = SignalRetry.DELAYS_MILLIS,
) {
  private companion object {
    /**
     * The buffer holds at most 256 packets, so the 257th unlinked packet is dropped with a
     * warning.
     */
    const val MAX_WAITING = 256
  }

  private val lock = Mutex()
  // Packets received before link() are held here until they can be delivered.
  private val waiting = ArrayDeque<ByteArray>()
  /**
   * Numbers each outgoing clientRequestId, so the first send is "callId:signal:1".
   */
  private val number = AtomicInteger()

  @Volatile var linked = false
    private set

  @Volatile private var closed = false

  fun receive(packet: ByteArray) {
    // UNDISPATCHED starts the coroutine in the caller's thread, so an uncontended lock is taken
    // before receive returns.
    parts.scope.launch(start = CoroutineStart.UNDISPATCHED) {
      lock.withLock {
        if (closed) return@withLock
        if (!linked) {
          wait(packet)
        } else {
          deliver(packet)
        }
      }
    }
  }

  /**
   * Setting linked and draining the buffer under one lock keeps a concurrent receive from
   * overtaking older buffered packets.
   */
  suspend fun link() = lock.withLock {
    linked = true
    while (waiting.isNotEmpty()) deliver(waiting.removeFirst())
  }

  suspend fun close() = lock.withLock {
    closed = true
    waiting.clear()
  }

  private fun wait(packet: ByteArray) {
    if (waiting.size >= MAX_WAITING) {
      parts.logger.warning(
        "telegram_call_signal_dropped",
        mapOf("reason" to "buffer_full"),
      )
      return
    }
    waiting.addLast(packet)
  }

  private suspend fun deliver(packet: ByteArray) {
    try {
      parts.media.receiveSignal(packet)
    } catch (exception: CancellationException) {
      throw exception
    } catch (exception: Exception) {
      parts.logger.warning(
        "telegram_call_signal_rejected",
        mapOf("error" to exception.toString()),
      )
    }
  }

  suspend fun send(callId: String, packet: ByteArray) {
    val signal = SendTelegramCallSignal(
      clientRequestId = "$callId:signal:${number.incrementAndGet()}",
      data = packet.toBase64(),
    )
    val startedAt = parts.clock.millis()

    var attempt = 0
    while (true) {
      val error = try {
        parts.gateway.signal(callId, signal)
        return
      } catch (exception: CancellationException) {
        throw exception
      } catch (exception: Exception) {
        exception
      }

      // Retry only transient failures that still fit in the overall time budget.
      val delayMillis = retryDelays.getOrNull(attempt)?.takeIf {
        SignalRetry.transient(error) &&
          !closed &&
          parts.clock.millis() - startedAt + it <= 5_000L
      }
      parts.logger.warning(
        "telegram_call_signal_not_sent",
        mapOf(
          "error" to error.toString(),
          "attempt" to (attempt + 1).toString(),
          "retry" to (delayMillis != null).toString(),
        ),
      )
      if (delayMillis == null) return
      delay(delayMillis)
      // close() may have run during the delay.
      if (closed) return
      attempt++
    }
  }
}
