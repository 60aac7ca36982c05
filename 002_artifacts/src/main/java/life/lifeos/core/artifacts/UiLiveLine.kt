package life.lifeos.core.artifacts

import java.time.Instant
import life.lifeos.core.contracts.UiLiveErrorCode
import life.lifeos.core.contracts.UiLiveResult
import life.lifeos.core.contracts.UiLiveStatus
import life.lifeos.core.contracts.UiLiveStatusStatus

/**
 * The one status line for a live page.
 *
 * It is a fold over [UiLiveResult] + the ran list + the placed [UiLiveProgram]: a ran
 * mutation without an `ok` status gives its failure; otherwise the first read that is
 * neither ok nor stale gives its failure; otherwise the OLDEST `fetchedAt` among stale
 * reads gives `STALE`; otherwise a ran mutation gives `DONE`; otherwise the NEWEST read
 * `fetchedAt` (or `now`) gives `UPDATED`.
 */
public sealed interface UiLiveLine {
    /** No line to show. */
    public data object None : UiLiveLine

    /** The newest read `fetchedAt`; `now` when no read carries a time. */
    public data class Updated(
        val at: Instant,
    ) : UiLiveLine

    /** The oldest stale read's `fetchedAt`. */
    public data class Stale(
        val at: Instant,
    ) : UiLiveLine

    /** The substrate's refusal `message`, trimmed (first failure wins). */
    public data class Message(
        val text: String,
    ) : UiLiveLine

    /** The substrate's typed refusal reason and where it came from. */
    public data class Refusal(
        val code: UiLiveErrorCode,
        val source: UiLiveSource,
    ) : UiLiveLine

    /** A failure with neither message nor typed reason, or a ran mutation with no status. */
    public data object Failed : UiLiveLine

    /** The substrate refused for overuse. */
    public data object RateLimited : UiLiveLine

    /** Every ran mutation settled `ok`, no read failed and no stale read carries a time. */
    public data object Done : UiLiveLine

    public companion object {
        /**
         * @param result the per-slot result.
         * @param ran the names of the slots that ran.
         * @param live the placed program the result answers.
         * @param now the fallback time when no read carries one.
         */
        public fun of(result: UiLiveResult, ran: List<String>, live: UiLiveProgram, now: Instant): UiLiveLine {
            // Ran names the program does not place as mutations are ignored; the order of ran
            // decides which failure is reported first.
            val ranMutations =
                ran
                    .filter { it in live.mutations }

            ranMutations.forEach { slot ->
                val status = result.mutations[slot] ?: return Failed
                // Every mutation failure is attributed to the Tasks source, whichever slot failed.
                if (status.status != UiLiveStatusStatus.Ok) return failure(status, source = UiLiveSource.Tasks)
            }

            // Reads follow program order and skip queries the result has no status for, so the
            // first failing query in program order wins.
            val reads =
                live.queries.mapNotNull { plan -> result.queries[plan.name]?.let { plan to it } }

            reads
                .firstOrNull { (_, status) ->
                    status.status != UiLiveStatusStatus.Ok && status.status != UiLiveStatusStatus.Stale
                }
                ?.let { (plan, status) -> return failure(status, plan.source) }

            // A stale read whose time yields nothing adds nothing here; if no stale read has a
            // time, the line falls through to Done or Updated.
            val staleSince =
                reads
                    .filter { (_, status) -> status.status == UiLiveStatusStatus.Stale }
                    .mapNotNull { (_, status) -> UiLiveTime.of(status.fetchedAt) }
                    .minOrNull()

            staleSince?.let { return Stale(it) }

            // Checked after staleness, so a stale read with a time outranks Done.
            if (ranMutations.isNotEmpty()) return Done

            val newestFetch =
                reads
                    .mapNotNull { (_, status) -> UiLiveTime.of(status.fetchedAt) }
                    .maxOrNull()

            return Updated(newestFetch ?: now)
        }

        /** A failing status line; a non-blank message outranks the typed reason. */
        private fun failure(
            status: UiLiveStatus,
            source: UiLiveSource,
        ): UiLiveLine {
            // Trimming makes a whitespace-only message count as absent, so "  " falls back to the
            // typed reason.
            val message = status.message?.trim()
            val error = status.error
            return when {
                !message.isNullOrEmpty() -> Message(message)
                error != null -> Refusal(error, source)
                else -> Failed
            }
        }
    }
}
