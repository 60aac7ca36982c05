package life.lifeos.feature.conversation.logic

/**
 * Marker fetch planning over a [Stale] gate. A batch is full when forced or
 * when the gate is due, and holds only not-yet-known ids otherwise. "Known"
 * advances only from settled batches.
 */
class MarkerRequests(private val stale: Stale) {

    private val known = HashSet<String>()

    fun plan(candidates: List<String>, force: Boolean = false): MarkerBatch {
        val full = force || stale.due
        // Duplicate candidates pass through unchanged.
        val ids = if (full) candidates else candidates.filter { it !in known }
        return MarkerBatch(ids, full)
    }

    fun settled(batch: MarkerBatch) {
        // Ids count as known only after settling, so a batch that is never settled is planned
        // again.
        known += batch.ids
        // Only a full batch resets the gate, so an incremental pass leaves revalidation due.
        if (batch.full) stale.done()
    }
}
