package life.lifeos.core.telegram

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.SyncTopic

/**
 * Lets a caller **await** a bot command's terminal status.
 *
 * [await] suspends until the command reports a terminal state (`done`/`failed`/`uncertain`),
 * re-reading it whenever the `telegram` topic signals a change, or after [Timing.fallback] without
 * one. If the command is still non-final after [Timing.ceiling] it resolves to **null** and the
 * timeout is logged. The status the command ends on is handed back on success.
 */
class TelegramCommands(
    private val lookup: TelegramLookupApi,
    private val hints: HubWatchParts,
    private val timing: Timing = Timing(),
) {
    /** Await timing: the fallback re-read interval and the overall ceiling. */
    data class Timing(val fallback: Duration = 5.seconds, val ceiling: Duration = 2.minutes)

    private val logger: Logger
        get() = hints.logger

    /**
     * Wait for [started] to reach a terminal state (`done`/`failed`/`uncertain`), or return `null`
     * when none arrives by [Timing.ceiling]. An already-terminal [started] resolves immediately
     * without a read; otherwise it reads the command whenever new Telegram data is signalled (or on
     * the fallback interval) until final.
     */
    suspend fun await(started: TelegramCommandStatus): TelegramCommandStatus? {
        // Return before attaching a watch, so an already-final command costs no read and no
        // subscription.
        if (started.state.isFinal()) return started
        val changed = Changes()
        val watch = HubWatch(hints, setOf(SyncTopic.Telegram))
        // trySend on a conflated channel never suspends, so the hub callback is never blocked.
        watch.attach("telegram-command", changed) { it.signal.trySend(Unit) }
        return try {
            // poll only returns a final status, so null here means the ceiling elapsed.
            withTimeoutOrNull(timing.ceiling) { poll(started, changed) } ?: run {
                logger.warning(
                    "telegram_command_unanswered",
                    mapOf("command" to started.id, "kind" to started.kind.raw),
                )
                null
            }
        } finally {
            // Runs on success, timeout, cancellation or a failing lookup, so the watch is never
            // left attached.
            watch.detach()
        }
    }

    private suspend fun poll(started: TelegramCommandStatus, changed: Changes): TelegramCommandStatus {
        var current = started
        while (!current.state.isFinal()) {
            // A timeout here is expected: the command is re-read either way, so a missed signal
            // delays the read by at most one fallback interval (5 s by default).
            withTimeoutOrNull(timing.fallback) { changed.signal.receive() }
            current = lookup.command(current.id)
        }
        return current
    }

    /** Wakes the await loop when new Telegram data is signalled, via the HubWatch seam. */
    private class Changes {
        /** Conflated: signals that arrive while the loop is busy collapse into one pending wake-up. */
        val signal = Channel<Unit>(Channel.CONFLATED)
    }
}
