package life.lifeos.core.sync

import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.comparisons.maxOf
import kotlin.comparisons.minOf
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import life.lifeos.core.observability.Logger

/**
 * Drives outbox recovery: marks stalled rows, expires reactions, waits for a
 * stable connection and drains messages and due reactions, pausing between
 * blocked passes.
 *
 * [kick] wakes a waiting pass early.
 */
class OutboxRecovery(
    private val outbox: Outbox,
    private val probe: suspend () -> Boolean,
    private val sleeper: Sleeper,
    private val now: () -> Instant,
    private val logger: Logger,
    /** Called after a pass delivered something. */
    private val onDelivered: suspend () -> Unit = {},
) {
    // Conflated, so any number of kicks collapse into one pending wake and trySend never has to
    // wait for room.
    private val wakes = Channel<Unit>(Channel.CONFLATED)

    /** Asked on every pass: when true, the pass sleeps until the next relevant mark instead of sending. */
    var waitingForNetwork: () -> Boolean = { false }

    /** Wakes a pending pause or sleep right away. */
    fun kick() {
        wakes.trySend(Unit)
    }

    /**
     * Runs a recovery pass, then one further pass per wake signal.
     * Cancellation is honoured; an unexpected pass failure is logged and the
     * loop stays alive.
     */
    suspend fun serve() {
        while (true) {
            try {
                run()
            } catch (cancelled: CancellationException) {
                // Rethrown so cancelling the coroutine ends serve instead of being logged as a
                // failed pass.
                throw cancelled
            } catch (e: Exception) {
                logger.error("outbox_recovery_failed", e)
            }
            // Kicks sent during a pass are coalesced into one further pass.
            wakes.receive()
        }
    }

    /**
     * Recovery loop over the waiting set; returns once no unexpired messages
     * and no reactions remain.
     */
    suspend fun run() {
        var blockedPasses = 0
        while (true) {
            // Stall marking and reaction expiry run before the waiting set is read, so this pass
            // filters and times against fresh states.
            outbox.markStalled()
            outbox.reactions.expire()
            val waiting = outbox.waiting()
            val live = waiting.filterNot { outbox.isExpired(it) }
            // Expired messages don't keep the loop alive; only unexpired ones or any remaining
            // reaction do.
            if (live.isEmpty() && outbox.reactions.count() == 0) return

            if (waitingForNetwork()) {
                waitOffline(live)
                continue
            }
            val dueCommitted = outbox.reactions.dueCount()
            if (live.isEmpty() && dueCommitted == 0) {
                // Only reactions that are not due yet remain:
                // sleep until the earliest of those wakes us.
                sleepUntil(outbox.reactions.nextMark())
                continue
            }

            // Taken before the stability check, so settle and probe time count toward the minimum
            // gap between attempts.
            val sentAt = now()
            val settled = stable()
            // An unstable connection counts as a blocked pass and climbs the backoff ladder like a
            // failed drain.
            val report = if (settled) drainAll(dueCommitted > 0) else DrainReport(blocked = true)
            if (report.delivered > 0) onDelivered()
            if (!report.blocked) {
                // A pass that was not blocked loops again at once with no pause, and the ladder
                // starts over.
                blockedPasses = 0
            } else {
                blockedPasses += 1
                val wait = pauseFor(blockedPasses, live)
                logger.info("outbox_recovery_pass", passFields(live.size, settled, report, wait))
                throttledPause(wait, sentAt)
            }
        }
    }

    /** Drains messages and, if requested, reactions; the reports are combined. */
    private suspend fun drainAll(dueCommitted: Boolean): DrainReport {
        val messages = outbox.drain()
        val reacted =
            if (dueCommitted) outbox.reactions.drain() else DrainReport()
        // The combined pass is blocked if either drain was blocked.
        return DrainReport(messages.delivered + reacted.delivered, messages.blocked || reacted.blocked)
    }

    private fun passFields(
        waiting: Int,
        settled: Boolean,
        report: DrainReport,
        wait: java.time.Duration,
    ): Map<String, String> =
        mapOf(
            "waiting" to waiting.toString(),
            "stable" to settled.toString(),
            "delivered" to report.delivered.toString(),
            "pause_ms" to wait.toMillis().toString(),
        )

    /**
     * Stability gate for recovery traffic: after the settle delay the probe
     * must succeed, and succeed again after a short gap.
     */
    private suspend fun stable(): Boolean {
        sleeper.sleep(OutboxRecoveryTiming.settle.toSleeper())
        if (!probe()) return false
        sleeper.sleep(OutboxRecoveryTiming.probeGap.toSleeper())
        return probe()
    }

    /**
     * The pause after a blocked pass: the [OutboxRecoveryTiming.backoff]
     * ladder, or [OutboxRecoveryTiming.stalledInterval] when a row is
     * stalled, cut short when the next stall deadline of an uncertain row
     * comes first.
     */
    private fun pauseFor(
        blockedPasses: Int,
        live: List<OutgoingMessage>,
    ): java.time.Duration {
        val stalledMode = live.any { it.state == OutgoingMessage.State.Stalled }
        val regular =
            if (stalledMode) {
                OutboxRecoveryTiming.stalledInterval
            } else {
                // Pass 1 uses backoff[0]; once passes exceed the ladder length, the last entry
                // repeats.
                OutboxRecoveryTiming.backoff[(blockedPasses - 1).coerceAtMost(
                    OutboxRecoveryTiming.backoff.size - 1,
                )]
            }
        // Floor of 500 ms so a stall deadline already passed doesn't cause a spin.
        val untilStallMark =
            live
                .filter { it.state == OutgoingMessage.State.Uncertain }
                .minOfOrNull { java.time.Duration.between(now(), it.createdAt.plus(OutboxTiming.stalledAfter)) }
                ?: return regular
        // E.g. regular 30 s with a stall mark 2 s away gives 2 s; a mark 5 s in the past gives 500
        // ms.
        return minOf(regular, maxOf(untilStallMark, java.time.Duration.ofMillis(500)))
    }

    /** Offline: one combined sleep to the next expiry, stall or reaction mark. */
    private suspend fun waitOffline(live: List<OutgoingMessage>) {
        val outboxMarks =
            live.map { it.createdAt.plus(OutboxTiming.expiry) } +
                live
                    .filter { it.state == OutgoingMessage.State.Uncertain }
                    .map { it.createdAt.plus(OutboxTiming.stalledAfter) }
        val nextMark = (outboxMarks + listOfNotNull(outbox.reactions.nextMark(false))).minOrNull()
        sleepUntil(nextMark)
    }

    /**
     * Sleeps until [mark] or the next [kick], whichever comes first; without
     * a mark only a kick ends the wait. The sleep lasts at least 500 ms.
     */
    private suspend fun sleepUntil(mark: Instant?) {
        if (mark == null) {
            wakes.receive()
            return
        }
        // A mark already passed still yields a 500 ms wait, not a busy loop.
        val pause = maxOf(java.time.Duration.between(now(), mark), java.time.Duration.ofMillis(500))
        select<Unit> {
            wakes.onReceive {}
            onTimeout(pause.toMillis().milliseconds) {}
        }
    }

    // Sub-millisecond parts are dropped.
    private fun Duration.toSleeper(): kotlin.time.Duration = toMillis().milliseconds

    /**
     * Waits for [pause]; a kick may end it early, but the wait still lasts
     * until [attemptAt] plus [OutboxRecoveryTiming.minAttemptGap], never
     * past the original deadline.
     */
    private suspend fun throttledPause(
        pause: java.time.Duration,
        attemptAt: Instant,
    ) {
        // Fixed before waiting, so a kick can shorten the pause but never extend it.
        val deadline = now().plus(pause)
        val kicked = select<Boolean> {
            wakes.onReceive { true }
            onTimeout(pause.toMillis().milliseconds) { false }
        }
        if (!kicked) return
        // E.g. the gap ends 3 s from now and the deadline 9 s from now: sleeps 3 s more.
        val remaining =
            minOf(
                java.time.Duration.between(now(), attemptAt.plus(OutboxRecoveryTiming.minAttemptGap)),
                java.time.Duration.between(now(), deadline),
            )
        // Both limits already passed, so the next pass starts right away.
        if (remaining.isZero || remaining.isNegative) return
        sleeper.sleep(remaining.toSleeper())
    }
}
