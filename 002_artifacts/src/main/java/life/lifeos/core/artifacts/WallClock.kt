package life.lifeos.core.artifacts

/**
 * A [MediaClock] that advances with the [nanos] time source, scaled by the playback rate.
 */
public class WallClock(
    private val nanos: () -> Long,
    rate: Float,
) : MediaClock {

    private var baseMillis: Long = 0L
    /**
     * Running from construction; a null start means paused, with the position banked in
     * baseMillis.
     */
    private var startedAt: Long? = nanos()
    private var rate: Float = rate

    @Synchronized
    override fun positionMillis(): Long {
        val since = startedAt
        val advance = if (since == null) {
            0L
        } else {
            // Dividing by a Double keeps sub-millisecond precision until after scaling: at rate
            // 2.0, 1.5 s elapsed adds 3000 ms.
            val elapsedMs = (nanos() - since) / NANOS_PER_MILLI
            (elapsedMs * rate).toLong()
        }
        return baseMillis + advance
    }

    @Synchronized
    override fun reset(millis: Long) {
        baseMillis = millis
        // Restarts timing only when running, so a paused clock stays paused.
        startedAt = if (startedAt != null) nanos() else null
    }

    @Synchronized
    override fun rate(rate: Float) {
        // Bank the position at the *old* rate before changing it, else the seam jumps.
        reset(positionMillis())
        this.rate = rate
    }

    @Synchronized
    override fun pause() {
        baseMillis = positionMillis()
        startedAt = null
    }

    @Synchronized
    override fun resume() {
        if (startedAt == null) startedAt = nanos()
    }

    private companion object {
        const val NANOS_PER_MILLI = 1_000_000.0
    }
}
