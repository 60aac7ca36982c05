/*
 * Drives GlassesSettingsModel through one full link cycle with a StandInGlasses device, in a fixed
 * order: a camera request before linking, connect, a camera request while linked, then disconnect.
 * The model's state, failure and busy flows are read after each step, so the test relies on each
 * suspending call having finished its effect when it returns.
 */
package life.lifeos.feature.settings

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import life.lifeos.core.glasses.GlassesCameraAccess
import life.lifeos.core.glasses.GlassesFailure
import life.lifeos.core.glasses.GlassesStatus
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.feature.settings.glasses.GlassesSettingsModel
import life.lifeos.stubs.glasses.StandInGlasses

class GlassesSettingsJobTest {
    @Test
    fun `glasses connect, grant the camera and disconnect, and the camera is refused while unlinked`() = runBlocking {
        val model = GlassesSettingsModel(StandInGlasses(), null, Logger("test", MemoryLogSink()))
        model.requestCamera()
        // Asking for the camera while unlinked is refused through the failure flow, not by a
        // change of camera access.
        assertEquals(GlassesFailure.Unavailable, model.failure.value)
        model.connect()
        assertEquals(GlassesStatus.Connected, model.state.value.status)
        // A successful connect clears the failure left by the refused camera request.
        assertNull(model.failure.value)
        model.requestCamera()
        assertEquals(GlassesCameraAccess.Granted, model.state.value.cameraAccess)
        assertEquals(true, model.state.value.cameraReady)
        model.disconnect()
        assertEquals(GlassesStatus.NotConnected, model.state.value.status)
        // After disconnect nothing is left in progress.
        assertFalse(model.busy.value)
    }
}
