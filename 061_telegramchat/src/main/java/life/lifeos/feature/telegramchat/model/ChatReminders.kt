package life.lifeos.feature.telegramchat.model

import java.time.Duration
import java.time.Instant
import kotlin.ranges.coerceAtLeast
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramScheduledMessages
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.TelegramWrite

/**
 * State holder for the Telegram chat's scheduled reminders: the messages queued
 * for later delivery, polled again when the earliest of them is due.
 *
 * Every mutation runs on `scope`; a new [refresh] cancels the one in flight.
 */
internal class ChatReminders(
    private val source: ReminderSource,
    private val clock: ReminderClock,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(RemindersState())
    val state: StateFlow<RemindersState> = mutable.asStateFlow()

    private var job: Job? = null

    /**
     * Re-polls the upcoming reminders and sleeps until the next delivery, then
     * re-polls — a recurring cadence tied to the earliest scheduled send, never a
     * tight poll. A new call cancels an in-flight wait and re-arms.
     */
    fun refresh() {
        job?.cancel()
        job =
            scope.launch {
                val nextAt = read(source.scheduled()) ?: return@launch
                val sleeper = clock.sleeper
                // The instant can already be past by now, since this is a second clock reading;
                // the wait then floors at zero and the re-poll runs at once.
                val wait = Duration.between(clock.now(), nextAt).coerceAtLeast(Duration.ZERO)
                // The java Duration is split into whole seconds plus the nano part, e.g. 90.5 s
                // becomes 90 s + 500,000,000 ns.
                sleeper.sleep(
                    wait.seconds.toDuration(DurationUnit.SECONDS) + wait.nano.toDuration(DurationUnit.NANOSECONDS),
                )
                // This replaces the running job with a fresh one; nothing follows in this
                // coroutine.
                refresh()
            }
    }

    /** Stops polling and cancels any pending wait. */
    fun stop() {
        job?.cancel()
        job = null
    }

    /** Queues [draft] for delivery at [sendAt]; re-polls the set on accept. */
    fun schedule(draft: ReminderDraft, sendAt: Instant, done: () -> Unit) =
        act({ source.schedule(draft, sendAt) }, done)

    /** Delivers [message] now. */
    fun sendNow(message: TelegramMessage) {
        act({ source.sendNow(listOf(message.id)) }) {}
    }

    /** Cancels [message]'s scheduled delivery. */
    fun delete(message: TelegramMessage) {
        act({ source.delete(listOf(message.id)) }) {}
    }

    /** Clears a shown action failure. */
    fun clearActionFailure() {
        mutable.update { it.copy(actionFailure = null) }
    }

    /**
     * Runs one scheduling [command] unless another is still busy, re-polling on
     * accept and surfacing a failure otherwise.
     */
    private fun act(
        command: suspend () -> TelegramWrite<TelegramCommandStatus>,
        done: () -> Unit,
    ) {
        // A command issued while another is pending is dropped, not queued, and its done callback
        // never runs.
        if (mutable.value.busy) return
        mutable.update { it.copy(busy = true, actionFailure = null) }
        scope.launch {
            val failure = localizer.commandFailure(command())
            mutable.update { it.copy(busy = false, actionFailure = failure) }
            // On failure neither done nor a re-poll runs, so the listed reminders stay as they
            // were.
            if (failure == null) {
                done()
                refresh()
            }
        }
    }

    /**
     * Reads one scheduled-messages write. On a failure or an unexpected answer it
     * stores the load failure and returns null, which ends the poll loop.
     * Otherwise it returns the earliest upcoming delivery instant, or null when
     * nothing upcoming remains.
     */
    private fun read(write: TelegramWrite<TelegramCommandStatus>): Instant? {
        val failure = localizer.commandFailure(write)
        val scheduled = (write as? TelegramWrite.Accepted)?.value?.result as? TelegramScheduledMessages
        if (failure != null || scheduled == null) {
            // An accepted write whose result isn't a scheduled-messages list shows as an
            // unexpected answer; the previous upcoming list is kept.
            mutable.update { it.copy(failure = failure ?: localizer.unexpectedAnswer()) }
            return null
        }
        val now = clock.now()
        // Keep only what is still in the future; an unparseable instant counts as upcoming.
        val upcoming = scheduled.messages.filter { message ->
            val at = ServerDate.parse(message.sentAt) ?: return@filter true
            at.isAfter(now)
        }
        mutable.update { it.copy(messages = upcoming, failure = null) }
        // Entries kept because their instant didn't parse are dropped here, so if only those
        // remain the result is null and polling stops.
        return upcoming.mapNotNull { message -> ServerDate.parse(message.sentAt) }.minOrNull()
    }
}
