package life.lifeos.core.sync

/**
 * Sends one read receipt at a time: tracks the newest candidate seen and starts
 * a request only when none is in flight and the last one has not failed.
 */
class ReadAcknowledger {
    private var newestSeen: ReadCandidate? = null

    var acknowledged: String = "0"
        private set

    var inFlight: ReadCandidate? = null
        private set

    var failed: Boolean = false
        private set

    fun see(candidate: ReadCandidate): ReadCandidate? {
        note(candidate)
        return next()
    }

    fun note(candidate: ReadCandidate) {
        // A null newestSeen takes any candidate; after that only a strictly later sequence
        // replaces it, so an older or equal one is ignored.
        if (newestSeen?.let { SequenceOrder.less(it.sequence, candidate.sequence) } != false) {
            newestSeen = candidate
        }
    }

    fun succeeded(): ReadCandidate? {
        inFlight?.let { sent ->
            if (SequenceOrder.less(acknowledged, sent.sequence)) acknowledged = sent.sequence
        }
        inFlight = null
        return next()
    }

    fun failedRequest() {
        inFlight = null
        failed = true
    }

    /**
     * Keeps acknowledged and failed, so a later candidate still has to beat the last acknowledged
     * sequence.
     */
    fun forget() {
        inFlight = null
        newestSeen = null
    }

    fun retry(): ReadCandidate? {
        failed = false
        return next()
    }

    fun next(): ReadCandidate? {
        val candidate = newestSeen ?: return null
        // Nothing is sent after a failure until retry clears it, while a request is pending, or
        // unless the candidate is newer than acknowledged.
        if (failed || inFlight != null || !SequenceOrder.less(acknowledged, candidate.sequence)) {
            return null
        }
        inFlight = candidate
        return candidate
    }
}
