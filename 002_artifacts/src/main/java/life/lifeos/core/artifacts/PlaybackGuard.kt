package life.lifeos.core.artifacts

/**
 * Whether playback may still be reached from here.
 */
fun interface PlaybackGuard {
    /**
     * As a fun interface, a lambda can stand in for it.
     */
    fun allows(): Boolean
}
