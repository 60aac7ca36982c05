package life.lifeos.core.glasses

import kotlinx.coroutines.flow.StateFlow

/**
 * The glasses transport boundary: connecting to a device, getting its state, and opening a
 * camera stream, plus optional display, input and simulation capabilities.
 */
interface GlassesLink {
    /**
     * A StateFlow, so a new collector receives the latest state first.
     */
    val state: StateFlow<GlassesState>

    suspend fun connect()

    suspend fun disconnect()

    /**
     * Ask for camera access and return the result.
     */
    suspend fun requestCamera(): GlassesCameraAccess

    /**
     * Present on every link, unlike the nullable display, inputs and simulation.
     */
    val camera: GlassesCamera

    /// Display; null where the transport has none.
    val display: GlassesDisplay?

    /// Gestures; null where the device does not report them (see [GlassesInputs]).
    val inputs: GlassesInputs?

    /** Simulator hooks; null where not available. */
    val simulation: GlassesSimulation?
}
