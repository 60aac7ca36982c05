package life.lifeos.core.telegram

import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.toJavaDuration
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.FailureDetail

/**
 * Reads the last message of dialog rows in batches, for the rows on screen and
 * those around them, and keeps the texts in memory and, when a store is given,
 * in that store.
 */
class TelegramPreviewFeed(
    private val api: TelegramAccountApi,
    parts: TelegramParts,
    private val store: TelegramStore? = null,
) {
    private val logger = parts.hints.logger
    private val clock = parts.platform.clock
    private val mutable = MutableStateFlow(TelegramPreviews())

    /** Last messages already read and kept in memory, across rows. */
    val previews: StateFlow<TelegramPreviews> = mutable.asStateFlow()

    private val scope = parts.hints.scope

    private val opening = store?.opening()
    private val saving = AtomicBoolean(false)
    private val restored = AtomicBoolean(false)
    private val restoring = AtomicBoolean(false)
    private val looks = MutableStateFlow(Look(emptyList(), 0))
    private val looked = AtomicLong()

    private val forgotten = AtomicLong()

    // Earliest time the next read may start: a look before it waits.
    // Throttling refusals push it later.
    @Volatile
    private var allowedAt: Instant = Instant.EPOCH
    @Volatile
    private var unsaved: TelegramStore.Ticket? = null
    @Volatile
    private var memoryOnly: Set<String> = emptySet()

    private data class Look(val wanted: List<TelegramPreviewKey>, val ticket: Long)

    init {
        opening?.open()
        restoreOnce()
        // A newer look cancels the one waiting, so only the newest viewport is read.
        scope.launch { looks.collectLatest(::fetch) }
    }

    /** Starts a new opening; if the store cleared previews since the last one, those in memory are not saved. */
    fun opened() {
        val previous = opening?.since()
        opening?.open()
        if (previous != null && store?.previewsClearedSince(previous) == true) {
            // Peers already in memory when the store was cleared are kept out of saves until a
            // fresh read answers them again.
            memoryOnly = mutable.value.texts.keys.mapTo(HashSet()) { it.peer }
        }
        restoreOnce()
    }

    /** Asks the store to protect this peer's previews. */
    fun protect(peer: String) {
        val durable = store ?: return
        val ticket = durable.since()
        scope.launch { durable.protect(peer, ticket) }
    }

    /** The rows a screen has just shown; previews still missing around them are queued for reading. */
    fun look(rows: List<TelegramDialog>, shown: IntRange) {
        val wanted = wanted(rows, shown)
        if (wanted.isNotEmpty()) {
            looks.value = Look(wanted, looked.incrementAndGet())
        }
    }

    /** Throws every preview away. */
    fun forget(reason: String) {
        forgotten.incrementAndGet()
        restored.set(false)
        unsaved = null
        memoryOnly = emptySet()
        // The empty look makes collectLatest cancel a fetch still waiting; one already reading is
        // NonCancellable and is dropped by the epoch check.
        looks.value = Look(emptyList(), looked.incrementAndGet())
        mutable.value = TelegramPreviews()
        logger.info("telegram_previews_forgotten", mapOf("reason" to reason))
    }

    /** The rows worth reading: on screen first, then the rows below and above, not yet known, at most 50. */
    private fun wanted(rows: List<TelegramDialog>, shown: IntRange): List<TelegramPreviewKey> {
        val known = mutable.value
        val first = shown.first.coerceIn(0, rows.size)
        val end = (shown.last + 1).coerceIn(first, rows.size)
        val visible = rows.subList(first, end).mapNotNull { known.missing(it) }
        // Rows off screen are never read on their own; at least one shown row must be missing.
        if (visible.isEmpty()) return emptyList()
        // Rows below in order, then rows above nearest first: with rows 0..9 and shown 3..5,
        // around is 6,7,8,9,2,1,0.
        val around = rows.subList(end, rows.size) + rows.subList(0, first).asReversed()
        return (visible + around.mapNotNull { known.missing(it) })
            .distinctBy { it.peer }
            .take(50)
    }

    private suspend fun fetch(look: Look) {
        if (look.wanted.isEmpty()) return
        clock.sleep(SETTLE)   // let the viewport *stay* there
        clock.sleepUntil(allowedAt)
        // Rechecked after the waits, since an earlier read or a restore may have filled these keys
        // meanwhile.
        val asked = look.wanted.filterNot { mutable.value.texts.containsKey(it) }
        if (asked.isEmpty()) return
        // A started read finishes even if a newer look arrives.
        withContext(NonCancellable) { read(asked) }
    }

    private suspend fun read(asked: List<TelegramPreviewKey>) {
            val epoch = forgotten.get()
            val ticket = store?.since(opening)
            // Set before the call, so PACE counts from the start of this read, and a refusal can
            // push it later.
            allowedAt = clock.now().plus(PACE.toJavaDuration())
            try {
                // Peers not parsed as accounts are not sent, yet remain in asked for remembering.
                val accounts = asked.mapNotNull { TelegramPeer.parse(it.peer) as? TelegramPeer.Account }
                val answer = api.previews(accounts)
                // If forget() ran while the request was out, the answer is dropped, so previews
                // thrown away do not come back.
                if (epoch != forgotten.get()) return
                mutable.update { it.remembering(asked, answer) }
                memoryOnly = memoryOnly - asked.mapTo(HashSet()) { it.peer }
                save(ticket)
            } catch (error: ApiError) {
                refused(TelegramReadFailure(error), asked.size)
            }
    }

    private fun restoreOnce() {
        val durable = store ?: return
        // restored stops a second restore after success and restoring stops two at once; forget()
        // clears restored so the next opening restores again.
        if (restored.get() || !restoring.compareAndSet(false, true)) return
        scope.launch {
            try {
                restore(durable)
            } finally {
                restoring.set(false)
            }
        }
    }

    private suspend fun restore(store: TelegramStore) {
        val before = forgotten.get()
        val stored = store.previews()?.value ?: return
        // A forget() during the store read wins: the stored previews are not applied and restored
        // stays false.
        if (before != forgotten.get()) return
        restored.set(true)
        val saved = stored.texts.associate { TelegramPreviewKey(it.peer, it.messageId) to it.text }
        mutable.update { now ->
            val answered = now.texts.keys.mapTo(HashSet()) { it.peer }
            // Stored texts fill only peers with no answer in memory yet, and on equal keys the
            // memory entry overrides the stored one.
            now.copy(texts = saved.filterKeys { !answered.contains(it.peer) } + now.texts)
        }
    }

    private fun save(ticket: TelegramStore.Ticket?) {
        val durable = store ?: return
        if (ticket == null) return
        // The first ticket waiting is kept; later ones while a save is pending only ensure
        // stored() runs, and it reads the newest texts anyway.
        if (unsaved == null) unsaved = ticket
        // At most one save is pending, so a burst of reads within SAVE_PAUSE becomes one store
        // write.
        if (!saving.compareAndSet(false, true)) return
        scope.launch {
            try {
                clock.sleep(SAVE_PAUSE)
            } finally {
                saving.set(false)
            }
            val next = unsaved ?: return@launch
            unsaved = null
            durable.keepPreviews(stored(), next)
        }
    }

    private fun stored(): TelegramStoredPreviews {
        val excluded = memoryOnly
        val texts = mutable.value.texts.entries
            .filter { it.key.peer !in excluded }
            .takeLast(KEPT)
            .map { TelegramStoredPreview(it.key.peer, it.key.messageId, it.value) }
        return TelegramStoredPreviews(texts)
    }

    private fun refused(failure: TelegramReadFailure, asked: Int) {
        val code = failure.refusal?.code
        // A disconnected account clears everything and records no failure.
        if (code == NOT_CONNECTED) return forget(code)
        val pause = pauseFor(failure)
        if (pause != null) allowedAt = clock.now().plus(pause.toJavaDuration())
        logger.warning(
            "telegram_previews_failed",
            mapOf(
                "reason" to failure.error.logReason,
                "peers" to asked.toString(),
                "pause" to (pause?.inWholeSeconds ?: 0).toString(),
            ),
        )
        mutable.update { it.copy(failure = failure) }
    }

    private fun pauseFor(failure: TelegramReadFailure): Duration? {
        val refusal = failure.refusal ?: return null
        val seconds = (refusal.details["seconds"] as? FailureDetail.Number)?.value
        return when (refusal.code) {
            // Without a seconds detail, a flood wait pauses for WINDOW.
            FLOOD_WAIT -> seconds?.seconds ?: WINDOW
            RATE_LIMITED -> WINDOW
            else -> null
        }
    }

    companion object {
        // How long a look must stay before it is read.
        val SETTLE = 400.milliseconds

        // Minimum gap between two reads.
        val PACE = 2.seconds

        val WINDOW = 60.seconds

        val SAVE_PAUSE = 500.milliseconds

        // Most previews saved; the oldest are dropped first.
        const val KEPT = 500

        private const val NOT_CONNECTED = "telegram_account_not_connected"
        private const val FLOOD_WAIT = "telegram_account_flood_wait"
        private const val RATE_LIMITED = "telegram_account_rate_limited"
    }
}
