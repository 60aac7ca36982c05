package life.lifeos.core.featurekit

import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.Sleeper

/**
 * Deferred destructive actions with an undo window.
 *
 * A scheduled action hides its rows *immediately* and only performs its send after
 * [WINDOW_MILLIS], unless the user undoes it first. One deferral engine ([schedule]) owns the
 * timer and the undo contract; everything backend-specific ships *with* the action: the rows it
 * hides and the send that performs it.
 *
 * **Lifetime.** Sends run in the injected scope, not the caller's. [flush] fires the pending
 * action immediately.
 *
 * **Failure.** A failed send withdraws the hidden ids, so the row reappears, and says so.
 */
public class DeferredActions(
    private val scope: CoroutineScope,
    private val sleeper: Sleeper,
    private val toasts: ToastCenter,
    private val localizer: () -> Localizer,
    private val logger: Logger,
) {
    public companion object {
        /** The place key of a Telegram account; a missing account id maps to `default`. */
        public fun telegram(accountId: String?): String = "telegram:${accountId ?: "default"}"

        public const val ROOMS: String = "rooms"

        /** The undo window. */
        public const val WINDOW_MILLIS: Int = 5_000
    }

    private class Pending(val action: DeferredAction) {
        var timer: kotlinx.coroutines.Job? = null
        var notice: ToastCenter.Message? = null
    }

    /**
     * The ids hidden for [place]: the rows of every pending action there, except those of kind
     * [DeferredRows.Kind.Clear].
     */
    public fun hidden(place: String): Flow<Set<String>> =
        active.map { hiddenOf(it, place) }.distinctUntilChanged()

    /** The current [hidden], synchronously. */
    public fun hiddenNow(place: String): Set<String> = hiddenOf(active.value, place)

    /** The ids of pending actions of [kind] in [place]. */
    public fun marked(
        place: String,
        kind: DeferredRows.Kind,
    ): Flow<Set<String>> =
        active.map { markedOf(it, place) { k -> k == kind } }.distinctUntilChanged()

    /** The current [marked], synchronously. */
    public fun markedNow(
        place: String,
        kind: DeferredRows.Kind,
    ): Set<String> = markedOf(active.value, place) { it == kind }

    private val active = MutableStateFlow<List<DeferredAction>>(emptyList())

    /** Fire-and-forget sends in flight. */
    private val sending = mutableListOf<kotlinx.coroutines.Job>()
    private var pending: Pending? = null

    public fun schedule(action: DeferredAction) {
        // One window at a time: a previous pending action fires now.
        pending?.let { fire(it) }
        active.update { it + action }
        val entry = Pending(action)
        pending = entry
        entry.notice =
            toasts.notice(
                text = action.notice,
                undo =
                    ToastCenter.Action(
                        title = localizer().text(StringKeys.messengerUndoAction),
                        testId = "undo-action",
                    ) {
                        // Undo after the action has fired does nothing, because cancel ignores an
                        // entry that is no longer pending.
                        cancel(entry)
                    },
                millis = WINDOW_MILLIS,
            ) {
                // The notice's callback and the timer both call fire; whichever runs second is a
                // no-op through the identity check.
                fire(entry)
            }
        entry.timer =
            scope.launch {
                sleeper.sleep(WINDOW_MILLIS.toDuration(DurationUnit.MILLISECONDS))
                fire(entry)
            }
    }

    /** Fires the pending action immediately. */
    public fun flush() {
        pending?.let { fire(it) }
    }

    /** Fires the pending action immediately iff it hid [id] in [place]. */
    public fun flush(
        place: String,
        id: String,
    ) {
        pending?.let { if (it.action.rows.place == place && id in it.action.rows.ids) fire(it) }
    }

    /** Fires the pending action and AWAITS the sends in flight. */
    public suspend fun settle() {
        flush()
        // A snapshot, because completion handlers remove jobs from sending while this joins. Sends
        // started after the snapshot are not awaited.
        sending.toList().joinAll()
    }

    private fun cancel(entry: Pending) {
        // Identity, not equality: only this exact entry may be undone, and only while no fire has
        // claimed it.
        if (pending !== entry) return
        pending = null
        entry.timer?.cancel()
        // The rows reappear at once and no send ever runs for this action.
        active.update { it - entry.action }
        entry.action.onUndo()
        logger.info(
            "deferred_action_undone",
            mapOf("place" to entry.action.rows.place, "count" to entry.action.rows.ids.size.toString()),
        )
    }

    private fun fire(entry: Pending) {
        // Only the current pending entry fires, and only once.
        if (pending !== entry) return
        pending = null
        // When fire runs inside the timer coroutine, this cancels that coroutine's own job; fire
        // does not suspend, so the rest of it still runs.
        entry.timer?.cancel()
        entry.notice?.let(toasts::withdraw)
        // Launched in the injected scope, not the caller's; tracked so settle() can join it.
        val job = scope.launch { send(entry.action) }
        sending += job
        job.invokeOnCompletion { sending -= job }
    }

    /**
     * Runs the action's send and reconciles the hidden set. The settlement lives in `finally`:
     * a send that throws (or is cancelled) un-hides its rows just as surely as one that returns
     * failures.
     */
    private suspend fun send(action: DeferredAction) {
        val failures =
            try {
                try {
                    action.send()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A throw counts as every titled row failing.
                    logger.error("deferred_action_crashed", e)
                    // Only rows with titles yield failures. With three ids but two titles there
                    // are two failures, and with no titles there is no toast.
                    action.rows.titles.map { (id, title) ->
                        DeferredFailure(id, title, localizer().text(StringKeys.errorUnknown))
                    }
                }
            } finally {
                // This also runs on success, so after any send the action no longer counts toward
                // hidden or marked.
                active.update { it - action }
            }
        // Only the first failure's title and reason are shown. With three failures the log records
        // failed=3, but the toast names only one row.
        failures.firstOrNull()?.let { first ->
            logger.warning(
                "deferred_action_failed",
                mapOf("place" to action.rows.place, "failed" to failures.size.toString()),
            )
            toasts.show(
                text = localizer().text(
                    StringKeys.messengerUndoFailed,
                    mapOf("title" to first.title, "reason" to first.reason),
                ),
                kind = ToastCenter.Kind.Error,
            )
        }
    }

    /**
     * Clear-kind rows are marked but stay visible.
     */
    internal fun hiddenOf(
        actions: List<DeferredAction>,
        place: String,
    ): Set<String> = markedOf(actions, place) { it != DeferredRows.Kind.Clear }

    /**
     * The result is a union, so an id hidden by two actions appears once.
     */
    internal fun markedOf(
        actions: List<DeferredAction>,
        place: String,
        kind: (DeferredRows.Kind) -> Boolean,
    ): Set<String> =
        actions
            .filter { it.rows.place == place && kind(it.rows.kind) }
            .flatMapTo(HashSet<String>()) { it.rows.ids }
}
