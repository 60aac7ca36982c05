package life.lifeos.core.artifacts

/** Memory ceilings for the artifact image tiers: posters and covers, each sized as a share of the heap. */
public class ArtifactLimits(
    /** The on-disk cache's byte ceiling, read each time it is needed. */
    public val disk: () -> Long = { MIB.toLong() * 512 },
    /** The app's heap, which funds the memory tiers. */
    public val memoryClassBytes: Long = Runtime.getRuntime().maxMemory(),
    /** Null by default. */
    public val keep: () -> Long? = { null },
) {
    /** An eighth of the heap, between [MIN] and [POSTERS_MAX]. */
    public val posterBytes: Int get() = share(divisor = POSTER_PART, ceiling = POSTERS_MAX)

    /** A sixteenth of the heap, between [MIN] and [COVERS_MAX]. */
    public val coverBytes: Int get() = share(divisor = COVER_PART, ceiling = COVERS_MAX)

    // Divides in Long, then clamps, so toInt cannot overflow. A 256 MiB heap gives 32 MiB posters
    // and 16 MiB covers. A 1 GiB heap is capped at 48 and 24 MiB, and a 16 MiB heap is raised to 4
    // MiB.
    private fun share(divisor: Int, ceiling: Int): Int = (memoryClassBytes / divisor).coerceIn(MIN.toLong(), ceiling.toLong()).toInt()

    public companion object {
        public const val MIB: Int = 1024 * 1024
        // Must stay at or below both maxima, or coerceIn throws.
        public const val MIN: Int = 4 * MIB
        private const val POSTER_PART: Int = 8
        private const val COVER_PART: Int = 16
        public const val POSTERS_MAX: Int = 48 * MIB
        public const val COVERS_MAX: Int = 24 * MIB
    }
}
