package life.lifeos.stubs.glasses

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.glasses.GlassesCamera
import life.lifeos.core.glasses.GlassesCameraAccess
import life.lifeos.core.glasses.GlassesDevice
import life.lifeos.core.glasses.GlassesDisplay
import life.lifeos.core.glasses.GlassesException
import life.lifeos.core.glasses.GlassesFailure
import life.lifeos.core.glasses.GlassesFrame
import life.lifeos.core.glasses.GlassesInputs
import life.lifeos.core.glasses.GlassesLink
import life.lifeos.core.glasses.GlassesRegistration
import life.lifeos.core.glasses.GlassesSimulation
import life.lifeos.core.glasses.GlassesState

/**
 * Stand-in for a pair of smart glasses (no such device can be had here). Connecting registers and
 * links one device, disconnecting unlinks it, and camera access is granted only while connected.
 * It has no lens camera: a stream or a photo is refused. No display, gestures or simulator.
 */
class StandInGlasses : GlassesLink {
    private val current = MutableStateFlow(GlassesState(GlassesRegistration.Available))
    override val state: StateFlow<GlassesState> = current.asStateFlow()

    override suspend fun connect() {
        current.update { it.copy(registration = GlassesRegistration.Registered, device = GlassesDevice(DEVICE_ID, NAME, linked = true)) }
    }

    override suspend fun disconnect() {
        current.update { it.copy(registration = GlassesRegistration.Available, device = null) }
    }

    override suspend fun requestCamera(): GlassesCameraAccess {
        if (!current.value.connected) throw GlassesException(GlassesFailure.Unavailable)
        current.update { it.copy(cameraAccess = GlassesCameraAccess.Granted) }
        return GlassesCameraAccess.Granted
    }

    override val camera: GlassesCamera = object : GlassesCamera {
        override suspend fun start(): Flow<GlassesFrame> = throw GlassesException(refusal())

        override fun stop() = Unit

        override suspend fun capturePhoto(): ByteArray = throw GlassesException(GlassesFailure.PhotoFailed)

        override val endReason: GlassesFailure? = null
    }

    private fun refusal() =
        if (current.value.cameraAccess == GlassesCameraAccess.Granted) GlassesFailure.Unavailable else GlassesFailure.CameraDenied

    override val display: GlassesDisplay? = null
    override val inputs: GlassesInputs? = null
    override val simulation: GlassesSimulation? = null

    private companion object {
        const val DEVICE_ID = "stand-in"
        const val NAME = "Stand-in glasses"
    }
}
