package life.lifeos.core.sync

import life.lifeos.core.contracts.UploadSession

/**
 * Shares one upload session's parts between bytes in flight and bytes already
 * sent. The two states are exclusive per part: a part in flight adds the
 * transport's per-part fraction times that part's size, a sent part adds its
 * size and leaves the meter. `base` is added to every reported total.
 */
internal class PartShare(
    private val session: UploadSession,
    private val base: Long,
    private val report: (SessionStep) -> Unit,
) {
    private val flying = mutableMapOf<Long, Long>()
    private var done = 0L

    /** `part` is on a socket and starts at zero bytes. */
    fun attempt(part: Long) = update { flying[part] = 0L }

    /** `part` streamed `fraction` of its size through the transport. */
    fun sending(part: Long, fraction: Double) =
        update { flying[part] = (fraction.coerceIn(0.0, 1.0) * size(part)).toLong() }

    /** `part` is sent and leaves the meter for good. */
    fun sent(part: Long) = update {
        // The in-flight share is dropped before the full size is added, so a sent part is counted
        // once.
        flying -= part
        // Parts are numbered from 1: with 10 bytes and 4-byte parts, part 3 counts min(4, 10 - 8)
        // = 2 bytes.
        done += size(part)
    }

    /** A part's size; the last part holds whatever remains of the file. */
    private fun size(part: Long): Long =
        minOf(session.partBytes, session.bytes - (part - 1) * session.partBytes)

    /**
     * Each change and its report run under one lock, so concurrent parts never report a total
     * built from a half-applied change, and reports go out in change order.
     */
    @Synchronized
    private fun update(change: () -> Unit) {
        change()
        report(SessionStep(session.id, base + done + flying.values.sum(), session.bytes))
    }
}
