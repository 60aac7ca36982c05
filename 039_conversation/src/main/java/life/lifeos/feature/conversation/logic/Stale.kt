package life.lifeos.feature.conversation.logic

/** Whether a re-fetch is due: never fetched, or fetched at least [intervalMillis]
 *  ago. Read at the moment of asking. */
class Stale(
    private val intervalMillis: Long,
    private val clock: () -> Long,
) {
    private var doneAt: Long? = null

    val due: Boolean get() {
        val last = doneAt ?: return true
        // An elapsed time exactly equal to the interval already counts as due.
        return clock() - last >= intervalMillis
    }

    fun done() { doneAt = clock() }
}
