package life.lifeos.core.sync.alerts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper

/**
 * Reconciles the set of live failure fragments into the few the user sees, with
 * their lifetimes managed in exactly one place ([AlertEntry] + the gated
 * transitions below).
 *
 * Invariants, each enforced in one spot:
 *  - a message shows for at least [AlertTiming.minVisible], then stays while its
 *    cause is alive and less than its declared lifetime;
 *  - at most [AlertTiming.maxVisible] messages show at once — older ones give
 *    way to newer ones instead of stacking;
 *  - an alert only ever leaves via [remove];
 *  - a newly appearing connection alert triggers [AlertRetries.retryIfOnline];
 *  - tracking is bounded by [AlertTiming.maxTracked] (`alert_overflow`) and
 *    flapping is recorded once (`alert_flapping`).
 */
class AlertCenter(
    private val scope: CoroutineScope,
    private val sleeper: Sleeper,
    private val logger: Logger,
    private val timing: AlertTiming = AlertTiming(),
    connected: () -> Boolean = { false },
) {
    data class Shown(
        val id: String,
        val tone: AlertLevel,
        val text: String,
        val actionTitle: String?,
        val isRetrying: Boolean = false,
    )

    private val _visible = MutableStateFlow<List<Shown>>(emptyList())
    val visible: StateFlow<List<Shown>> = _visible.asStateFlow()

    // Items are keyed per scope: one scope's reconcile never resolves another's alerts.
    private val contributions = mutableMapOf<String, List<AlertItem>>()

    private val entries = mutableMapOf<String, AlertEntry>()
    private val order = mutableListOf<String>() // stable: oldest first
    private val tasks = mutableMapOf<String, Job>() // one timer per entry

    /** Alerts that left on lifetime, held until their cause genuinely clears. */
    private val expired = mutableMapOf<String, AlertDesired?>()

    private val retries = AlertRetries(
        AlertRetries.Parts(scope, sleeper, logger, timing),
        connected,
        ::retriesFor,
        ::refreshShown,
    )

    private val flipCounts = mutableMapOf<String, Int>()
    private val latched = mutableSetOf<String>()
    private var flipReset: Job? = null

    private var shown: List<Shown>
        get() = _visible.value
        set(value) { _visible.value = value }

    // --- inputs ---

    fun reconcile(
        scope: String,
        items: List<AlertItem>,
    ) {
        // An empty list is stored as an absent scope, so an empty reconcile for a scope that has
        // nothing is a no-op at the next check.
        val next = items.ifEmpty { null }
        val previous = contributions[scope]
        if (next == null) contributions.remove(scope) else contributions[scope] = next
        // Unchanged contributions skip both the retry trigger and the refresh.
        if (previous == next) return
        // Retries fire only when this scope goes from no connection item to at least one; a repeat
        // with the same connection item does not retry again.
        if (items.any { it.isConnection } && previous.orEmpty().none { it.isConnection }) {
            retries.retryIfOnline()
        }
        refresh()
    }

    /** What a retry's action runs — see [AlertRetries.run]. */
    suspend fun perform(key: String) {
        retries.run(key)
    }

    /** Forwards recovery results to [AlertRetries.observe]. */
    suspend fun observeRecovery(recovery: ConnectionRecovery) {
        retries.observe(recovery)
    }

    // --- reconciliation ---

    private fun keyOf(
        scope: String,
        item: AlertItem,
    ): String = if (item.isConnection) CONNECTION_KEY else "$scope/${item.key}"

    private fun wanted(): List<Pair<String, AlertDesired>> {
        val result = LinkedHashMap<String, AlertDesired>()
        for (scope in contributions.keys.sorted()) {
            for (item in contributions[scope].orEmpty()) {
                // Connection items never become entries; they only feed retriesFor under
                // CONNECTION_KEY.
                if (item.isConnection) continue
                val key = keyOf(scope, item)
                // Duplicate keys within one scope: the first item wins.
                if (key !in result) {
                    result[key] = AlertDesired(item.tone, item.text, item.actionTitle, item.lifetime)
                }
            }
        }
        return result.toList()
    }

    private fun refresh() {
        val wanted = wanted()
        val wantedSet = wanted.map { it.first }.toSet()
        for ((key, desired) in wanted) {
            // An expired alert is skipped while its appearance is unchanged; a different
            // appearance drops the suppression and tracks it again.
            if (expired[key] == desired) continue // gone on lifetime; appearance changes re-arm
            expired.remove(key)
            val existing = entries[key]
            if (existing == null) {
                track(key, desired)
                continue
            }
            if (existing.desired != desired) {
                existing.desired = desired
                refreshShown(key)
            }
            if (existing.resolved) revive(key)
        }
        expired.keys.retainAll(wantedSet) // cause cleared: a future appearance is fresh
        // Iterates a copy because resolve can remove keys from order.
        for (key in order.toList()) {
            if (key !in wantedSet) resolve(key)
        }
    }

    private fun track(
        key: String,
        desired: AlertDesired,
    ) {
        // If every entry is visible, nothing is dropped and tracking goes past maxTracked.
        if (entries.size >= timing.maxTracked) dropOldestWaiting()
        entries[key] = AlertEntry(desired)
        order.add(key)
        schedule(key) {
            sleeper.sleep(timing.showDelay)
            // Re-checks cancellation after the sleep so a replaced or removed timer never acts.
            ensureActive()
            becameDue(key)
        }
    }

    /** Drop the oldest entry not yet visible rather than grow without bound, and log it. */
    private fun dropOldestWaiting() {
        val key = order.firstOrNull { entries[it]?.phase != AlertPhase.Visible } ?: return
        logger.warning("alert_overflow", mapOf("key" to key))
        remove(key)
    }

    // --- lifecycle ---

    private fun becameDue(key: String) {
        val entry = entries[key] ?: return
        if (entry.phase != AlertPhase.Pending) return
        entry.phase = AlertPhase.Ready
        promote()
    }

    /** Open slots in stable oldest-first order; background failures never stack. */
    private fun promote() {
        val ready = order.filter { entries[it]?.phase == AlertPhase.Ready }
        if (ready.isEmpty()) return
        val rank = order.withIndex().associate { it.value to it.index }
        val candidates = (shown.map { it.id } + ready).sortedBy { rank[it] ?: 0 }
        // Newest win. With maxVisible 2, order a,b,c, a shown and b,c ready, b and c show and a
        // moves to expired.
        val visible = candidates.takeLast(timing.maxVisible).toSet()
        for (key in candidates) {
            if (key in visible) continue
            // Pushed out of view: held as expired until its cause clears.
            entries[key]?.let { expired[key] = it.desired }
            // promoting = false because promote is already running.
            remove(key, promoting = false)
        }
        var next = shown
        for (key in ready) {
            if (key !in visible) continue
            entries[key]?.phase = AlertPhase.Visible
            next = next + shownOf(key)
        }
        // Re-sorted so the visible list stays oldest-first.
        shown = next.sortedBy { rank[it.id] ?: 0 }
        for (key in ready) if (key in visible) startLife(key, minimumShown = false)
    }

    /**
     * A shown alert lives until [AlertTiming.minVisible] has elapsed AND its
     * declared lifetime has. The timer is created exactly once per appearance —
     * refresh ticks never call this, so a lifetime can never be renewed. The one
     * exception is [revive]: a spike arriving inside the minimum starts one fresh
     * minimum.
     */
    private fun startLife(
        key: String,
        minimumShown: Boolean,
    ) {
        val lifetime = entries[key]?.desired?.lifetime ?: return
        schedule(key) {
            if (!minimumShown) {
                sleeper.sleep(timing.minVisible)
                ensureActive()
                minimumWasShown(key)
            }
            // A lifetime that is not Seconds ends the timer after the minimum; the alert then
            // stays until resolved.
            val lifetime = lifetime as? AlertLifetime.Seconds ?: return@schedule
            // With lifetime 10s and minVisible 3s, this sleeps 7s after the minimum. After a
            // revive past the minimum, the full 10s applies. A lifetime under the minimum expires
            // right after it.
            val remaining = lifetime.seconds.toDuration(DurationUnit.SECONDS) -
                if (minimumShown) Duration.ZERO else timing.minVisible
            if (remaining > Duration.ZERO) sleeper.sleep(remaining)
            ensureActive()
            expire(key)
        }
    }

    private fun minimumWasShown(key: String) {
        val entry = entries[key] ?: return
        entry.minReached = true
        // Resolved during the minimum: the hide waits until now. Latched keys wait for the flap
        // window instead.
        if (entry.resolved && key !in latched) scheduleHide(key)
    }

    // Replacing the entry's timer cancels its lifetime timer too.
    private fun scheduleHide(key: String) {
        schedule(key) {
            sleeper.sleep(timing.hideDelay)
            ensureActive()
            remove(key)
        }
    }

    /** Lifetime elapsed: leave, but stay registered as still-present, suppressed. */
    private fun expire(key: String) {
        val entry = entries[key] ?: return
        // Keeps the appearance so refresh does not track it again while the cause is unchanged.
        expired[key] = entry.desired
        remove(key)
    }

    // --- resolution ---

    private fun resolve(key: String) {
        val entry = entries[key] ?: return
        if (entry.resolved) return
        entry.resolved = true
        noteFlip(key)
        if (entry.phase != AlertPhase.Visible) {
            remove(key) // never seen, so no minimum owed
            return
        }
        // Before the minimum, minimumWasShown schedules the hide instead.
        if (entry.minReached && key !in latched) scheduleHide(key)
    }

    /** A spike (or flap) arrived while the alert is still registered. */
    private fun revive(key: String) {
        val entry = entries[key] ?: return
        // Only visible entries can be resolved here, since unseen ones are removed on resolve.
        // Restarting the life timer replaces any pending hide.
        entry.resolved = false
        noteFlip(key)
        // Restart the lifetime timer, skipping the minimum if it was already shown.
        if (entry.phase == AlertPhase.Visible) startLife(key, minimumShown = entry.minReached)
    }

    private fun remove(
        key: String,
        promoting: Boolean = true,
    ) {
        tasks.remove(key)?.cancel()
        entries.remove(key)
        order.remove(key)
        if (shown.any { it.id == key }) shown = shown.filterNot { it.id == key }
        if (promoting) promote()
    }

    // --- flapping ---

    private fun noteFlip(key: String) {
        val count = (flipCounts[key] ?: 0) + 1
        flipCounts[key] = count
        // latched.add is true once per window, so flapping logs once per key.
        if (count > timing.flapLimit && latched.add(key)) {
            logger.warning("alert_flapping", mapOf("key" to key))
        }
        // One shared window. It starts at the first flip, then clears all counts and releases
        // every latched key together.
        if (flipReset != null) return
        flipReset = scope.launch {
            sleeper.sleep(timing.flapWindow)
            ensureActive()
            flipReset = null
            flipCounts.clear()
            val released = latched.toList()
            latched.clear()
            for (flipped in released) {
                val flippedEntry = entries[flipped] ?: continue
                // Hides released keys whose hide was held back by the latch.
                if (flippedEntry.resolved && flippedEntry.minReached) scheduleHide(flipped)
            }
        }
    }

    // --- entries and timers ---

    private fun schedule(
        key: String,
        block: suspend CoroutineScope.() -> Unit,
    ) {
        tasks.remove(key)?.cancel()
        // Started lazily so the job is in tasks before its block runs. A block that removes its
        // own key then finds and clears it.
        val job = scope.launch(start = CoroutineStart.LAZY, block = block)
        tasks[key] = job
        job.start()
    }

    private fun shownOf(key: String): Shown {
        val desired = entries[key]?.desired
        return Shown(
            key,
            desired?.tone ?: AlertLevel.Error,
            desired?.text ?: "",
            desired?.actionTitle,
            retries.isRetrying(key),
        )
    }

    private fun refreshShown(key: String) {
        // Only alerts currently shown are updated.
        val index = shown.indexOfFirst { it.id == key }.takeIf { it >= 0 } ?: return
        val updated = shownOf(key)
        if (shown[index] != updated) shown = shown.toMutableList().also { it[index] = updated }
    }

    // Connection items from every scope share CONNECTION_KEY, so their retries are all gathered,
    // in sorted scope order.
    private fun retriesFor(key: String): List<suspend () -> Unit> {
        return contributions.keys.sorted().flatMap { scope ->
            contributions[scope].orEmpty().mapNotNull { item -> item.retry?.takeIf { keyOf(scope, item) == key } }
        }
    }

    /** Alerts still registered, visible or not. */
    internal val tracked: Int get() = entries.size

    companion object {
        const val CONNECTION_KEY = "connection"
    }
}
