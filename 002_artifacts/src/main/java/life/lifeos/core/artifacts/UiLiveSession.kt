/*
 * Keeps a live copy of a UI tree in step with a remote runner. It sends the values the program
 * reads, plus any run targets, merges the returned props onto the base tree and publishes the
 * result through Compose state. busy and current allow one request in flight at a time, and
 * awaitTurn lets one extra caller wait for it. Until the first answer, tree shows skeleton rows,
 * which fall back to the sent tree if no values ever arrive.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.UiAction
import life.lifeos.core.contracts.UiActionRun
import life.lifeos.core.contracts.UiLiveErrorCode
import life.lifeos.core.contracts.UiLiveRequest
import life.lifeos.core.contracts.UiLiveResult
import life.lifeos.core.contracts.UiLiveStatusStatus
import life.lifeos.core.contracts.UiTree

@Stable
class UiLiveSession(
    val base: UiTree,
    initial: CheckedUiTree,
    private val check: (UiTree) -> CheckedUiTree?,
    private val ports: UiLivePorts,
) {
    /**
     * Without a live program every collection is empty, so refresh sends nothing and reading
     * starts false.
     */
    val program: UiLiveProgram = initial.live ?: UiLiveProgram(emptyList(), emptyMap(), emptyMap(), emptySet())

    private val sent: CheckedUiTree = initial
    private var filled: Map<String, Map<String, JsonElement>> = emptyMap()
    private var answeredAt: Instant? = null
    private var refreshAfter: Double? = null
    private var current: Deferred<Boolean>? = null
    private var queued = false

    var tree: CheckedUiTree by mutableStateOf(grown(emptyMap())); private set
    var busy by mutableStateOf(false); private set
    var line: UiLiveLine by mutableStateOf<UiLiveLine>(UiLiveLine.None); private set
    var asking: UiLiveAsk? by mutableStateOf(null)
    var reading by mutableStateOf(program.queries.isNotEmpty()); private set

    /**
     * A server-given refreshAfter overrides the program's interval, and either is raised to
     * LEAST_REFRESH; null means no timed refresh.
     */
    val nextRefresh: Double? get() = (refreshAfter ?: program.refresh)?.coerceAtLeast(UiLiveLimits.LEAST_REFRESH)

    suspend fun open(state: UiTreeState?) {
        // Reopening within 15 seconds of the last answer keeps that answer instead of sending
        // again.
        answeredAt?.let { if (Duration.between(it, ports.clock.now()).toMillis() < 15_000.0) return }
        refresh(state)
    }

    suspend fun refresh(state: UiTreeState?) {
        if (program.queries.isEmpty()) return
        send(run = null, state = state, requestId = null)
    }

    fun ask(node: String, steps: List<UiAction>): Boolean {
        val kind = program.mutation(steps) ?: return false
        // An ask that is already pending is kept, yet the call still returns true because the
        // steps form a known mutation.
        if (asking == null) asking = UiLiveAsk(id = UUID.randomUUID().toString(), node = node, steps = steps, kind = kind)
        return true
    }

    suspend fun run(steps: List<UiAction>, state: UiTreeState?, requestId: String?): List<UiAction>? {
        // null here means another caller is already waiting on the current request.
        if (!awaitTurn()) return null
        var rest = steps; var portion = 0
        // Leading run actions are cut into portions that hold at most one mutation each. With
        // requestId "r", runs [q, m1, m2] give [q, m1] with id "r-0" and [m2] with id "r-1".
        while (rest.firstOrNull() is UiActionRun) {
            val names = mutableListOf<String>(); var mutated = false
            while (true) { val first = rest.firstOrNull() as? UiActionRun ?: break
                val isMutation = program.mutations.containsKey(first.target)
                if (isMutation && mutated) break; mutated = mutated || isMutation
                names.add(first.target); rest = rest.drop(1) }
            // Only portions that hold a mutation carry an id, and the counter advances only for
            // them.
            val id = if (mutated) "${requestId ?: UUID.randomUUID()}-${portion++}" else null
            while (busy) current?.join()
            if (!send(names, state, id)) return null
        }
        // Steps from the first non-run action onward are handed back to the caller.
        return rest
    }

    /** Starts the block in the session's scope. */
    fun launch(block: suspend () -> Unit): Job = ports.scope.launch { block() }

    private suspend fun awaitTurn(): Boolean {
        // queued admits a single waiter, so a third caller gets false at once instead of waiting.
        if (!busy) return true; if (queued) return false; queued = true
        try { while (busy) current?.join() } finally { queued = false }
        return true
    }

    private suspend fun send(run: List<String>?, state: UiTreeState?, requestId: String?): Boolean {
        if (busy) return false; busy = true
        val raw = state?.snapshot().orEmpty()
        // Only state keys named in program.reads are sent, and an empty selection goes as null.
        val values = raw.filterKeys { it in program.reads }.mapValues { it.value.json }
        val request = UiLiveRequest(requestId, run,
            values.takeIf { it.isNotEmpty() }, ports.clock.timeZone())
        // The finally block clears busy and reading even when the runner fails. It restores the
        // sent tree if nothing was ever filled, so skeleton rows never outlive the first request.
        val pending = ports.scope.async {
            try {
                val outcome = ports.runner.send(request)
                take(outcome, run.orEmpty())
            } finally { busy = false; reading = false; if (filled.isEmpty()) tree = sent }
        }
        current = pending
        return pending.await()
    }

    /** Takes over the values of an earlier session when its program reads the
     *  same things; otherwise keeps the row counts of lists whose binding is
     *  unchanged while this session is still reading. */
    internal fun carry(earlier: UiLiveSession) {
        if (earlier.filled.isEmpty()) return
        // Matching bindings and queries mean the earlier values fit this program, so they are
        // merged onto the base and reading ends.
        if (earlier.program.bindings == program.bindings && earlier.program.queries == program.queries) {
            val overlay = UiLiveOverlay.merge(earlier.filled, emptyMap(), base, check)
            if (overlay.filled.isNotEmpty()) { filled = overlay.filled; overlay.tree?.let { tree = it }; reading = false; return }
        }
        // Otherwise only list row counts survive: an earlier items array of 3 entries whose items
        // binding is unchanged yields 3 skeleton rows here.
        val loaded = earlier.filled.mapNotNull { (id, survivor) ->
            val items = survivor["items"] as? JsonArray ?: return@mapNotNull null
            val bound = program.bindings[id]?.get("items")
            if (bound == null || bound != earlier.program.bindings[id]?.get("items")) return@mapNotNull null
            id to items.size
        }.toMap()
        // Once this session has had an answer, reading is false and its real tree is left alone.
        if (loaded.isNotEmpty() && reading) tree = grown(loaded)
    }

    /** The tree with skeleton rows for the read queries, or the sent tree when
     *  nothing is read or the merge yields no tree. */
    private fun grown(loaded: Map<String, Int>): CheckedUiTree {
        if (program.queries.isEmpty()) return sent
        // loaded maps node ids to row counts taken from carry and is empty at construction.
        val shaped = UiLiveSkeleton.rows(base, program, loaded)
        val overlay = UiLiveOverlay.merge(shaped, emptyMap(), base, check)
        return overlay.tree ?: sent
    }

    private fun take(outcome: UiLiveOutcome, ran: List<String>): Boolean = when (outcome) {
        // Failures change only the status line, and filled values keep their last state.
        UiLiveOutcome.RateLimited -> { line = UiLiveLine.RateLimited; false }
        UiLiveOutcome.Failed -> { line = UiLiveLine.Failed; false }
        is UiLiveOutcome.Answered -> take(outcome.result, ran)
    }

    private fun take(result: UiLiveResult, ran: List<String>): Boolean {
        val overlay = UiLiveOverlay.merge(result.props, filled, base, check)
        // New props merge over the values filled earlier, and when the merge yields no tree the
        // previous one stays.
        filled = overlay.filled; overlay.tree?.let { tree = it }
        // A null refreshAfter lets nextRefresh fall back to the program's own interval.
        refreshAfter = result.refreshAfter
        val now = ports.clock.now(); answeredAt = now
        line = if (overlay.refused) UiLiveLine.Refusal(UiLiveErrorCode.Unavailable, UiLiveSource.Other)
            else UiLiveLine.of(result, ran, program, now)
        // Returns true unless a mutation target that ran lacks an Ok status, so query-only runs
        // and plain refreshes, where ran is empty, give true.
        return ran.all { id -> !program.mutations.containsKey(id) || result.mutations[id]?.status == UiLiveStatusStatus.Ok }
    }
}
