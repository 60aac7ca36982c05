package life.lifeos.core.glasses

/**
 * Simulator hooks for a glasses device.
 */
interface GlassesSimulation {
    /**
     * Read-only here; change it through [setEnabled].
     */
    val enabled: Boolean

    suspend fun setEnabled(enabled: Boolean)

    /** Fold or unfold the simulated device. */
    fun fold(folded: Boolean)

    /** Emit one simulated gesture. */
    fun perform(gesture: GlassesGesture)
}
