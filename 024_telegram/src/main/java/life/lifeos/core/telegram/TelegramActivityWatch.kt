package life.lifeos.core.telegram

import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import life.lifeos.core.contracts.TelegramActivity
import life.lifeos.core.contracts.TelegramPresence
import life.lifeos.core.contracts.TelegramTyping
import life.lifeos.core.format.ServerDate
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.LatestRequest
import life.lifeos.core.sync.Sleeper

/**
 * Watches typing and presence for the peers on screen, and drops typing
 * entries from the published activity once they expire.
 */
class TelegramActivityWatch(
    private val lookup: TelegramLookupApi,
    parts: TelegramParts,
    private val scope: CoroutineScope,
) {
    private val logger = parts.hints.logger
    private val clock = parts.platform.clock
    private val watch = HubWatch(parts.hints, Telegram.activityTopics)

    /** Settles changes of the watched peers before a read. */
    private val settle = LatestRequest(
        scope, SETTLE,
        sleeper = object : Sleeper { override suspend fun sleep(duration: Duration) = clock.sleep(duration) },
    )

    /** Serializes reads, so answers are applied in the order they were asked. */
    private val reading = Mutex()

    private val received = MutableStateFlow(Received())
    private val mutable = MutableStateFlow(TelegramLiveActivity())
    private var expiry: Job? = null

    /** Who the watch asks about. */
    @Volatile
    private var peers: List<TelegramPeer.Account> = emptyList()
    val activity: StateFlow<TelegramLiveActivity> = mutable.asStateFlow()

    suspend fun start() {
        // collectLatest restarts expire on every new Received, so only the latest answer drives
        // what is published.
        expiry = scope.launch { received.collectLatest(::expire) }
        // Re-read whenever one of the activity topics fires.
        watch.attach("telegram-activity", this) { it.read() }
    }

    fun stop() {
        watch.detach()
        settle.cancel()
        expiry?.cancel()
        peers = emptyList()
    }

    /** Sets the peers to watch; a changed set triggers a settled read. */
    fun watch(shown: List<TelegramPeer.Account>) {
        // Duplicates are removed before the cap, so repeated peers don't use up any of the 100
        // places.
        val next = trimmed(shown.distinct())
        // Compared as sets, so a reordering of the same peers triggers no read.
        if (next.toSet() == peers.toSet()) return
        peers = next
        settle.run(work = { read() }) { result ->
            result.exceptionOrNull()?.let { error -> logger.error("telegram_activity_crashed", error) }
        }
    }

    /** Caps the peers asked about at 100 per read. */
    private fun trimmed(shown: List<TelegramPeer.Account>): List<TelegramPeer.Account> {
        if (shown.size <= 100) return shown
        logger.warning("telegram_activity_peers_trimmed", mapOf("count" to "${shown.size}"))
        return shown.take(100)
    }

    /**
     * Reads activity for the watched peers. An API error keeps the last
     * answer and records the failure on it.
     */
    internal suspend fun read() = reading.withLock {
        // Takes one snapshot of the volatile peers, so a watch call during the request cannot
        // change which peers this read covers.
        val asked = peers
        if (asked.isEmpty()) {
            // No peers means no request. This publishes an empty activity and drops any earlier
            // failure.
            received.value = Received()
            return@withLock
        }
        try {
            received.value = receivedOf(lookup.activity(asked))
        } catch (e: ApiError) {
            logger.warning("telegram_activity_failed", mapOf("reason" to e.logReason))
            // Keeps the last typing and presence and only attaches the failure. A later successful
            // read replaces the whole Received and clears it.
            received.update { it.copy(failure = TelegramReadFailure(e)) }
        }
    }

    private fun receivedOf(answer: TelegramActivity): Received {
        val typing = answer.typing.mapNotNull { item ->
            ServerDate.parse(item.expiresAt)?.let { Expiring(item, it) }
        }
        // Typing entries with an unreadable expiresAt are dropped. The warning is logged once per
        // answer, not once per entry.
        if (typing.size < answer.typing.size) {
            logger.warning("telegram_activity_unreadable", mapOf("field" to "expiresAt"))
        }
        // If a peer appears twice, the last presence wins.
        return Received(typing, answer.presence.associate { it.peer to it.presence })
    }

    /**
     * Publishes the typing entries that are still live, then sleeps until
     * the earliest of them expires and publishes again.
     */
    private suspend fun expire(received: Received) {
        while (true) {
            val now = clock.now()
            // An entry expiring exactly at now counts as expired, so the loop never sleeps until
            // an instant that has already passed.
            val live = received.typing.filter { it.expiresAt.isAfter(now) }
            mutable.value = TelegramLiveActivity(live.map { it.typing }, received.presence, received.failure)
            // With no live typing left there is nothing to wait for. collectLatest cancels this
            // loop, sleep included, as soon as a new answer arrives.
            val next = live.minOfOrNull { it.expiresAt } ?: return
            clock.sleepUntil(next)
        }
    }

    private class Expiring(val typing: TelegramTyping, val expiresAt: Instant)

    private data class Received(
        val typing: List<Expiring> = emptyList(),
        val presence: Map<String, TelegramPresence> = emptyMap(),
        val failure: TelegramReadFailure? = null,
    )

    companion object {
        /** Settle delay before a read after the watched peers change. */
        val SETTLE = 300.milliseconds
    }
}
