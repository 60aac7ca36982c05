/*
 * Tests three call media rules using plain inputs and no WebRTC natives. The first turns CallIce
 * into a WebRTC configuration and round-trips a candidate's m-line through IceForms. The second
 * drives DesktopCallDevices through a fake DeviceCatalog and a fake CallDeviceMemory, then reads
 * the published chosen and menus state after each call. The third checks the CaptureFormats choice
 * of a camera format.
 */
package life.lifeos.core.callmedia

import dev.onvoid.webrtc.RTCIceTransportPolicy
import dev.onvoid.webrtc.media.video.VideoCaptureCapability
import java.util.concurrent.Executor
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import life.lifeos.core.contracts.CallIce
import life.lifeos.core.contracts.CallIceServer
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import org.junit.jupiter.api.Test

/** ICE server choice, the device menus and the camera format, without the WebRTC natives. */
class CallMediaRulesTest {
    private val logger = Logger("test", MemoryLogSink())

    @Test
    fun iceServersKeepOnlyUsableUrlsAndRelayOnlyForcesRelayCandidates() {
        // The middle server has only blank URLs and the first has one blank entry. The expected
        // result keeps two servers with one URL each.
        val servers = listOf(
            CallIceServer(urls = listOf("stun:stun.test", " ")),
            CallIceServer(urls = listOf("", " ")),
            CallIceServer(urls = listOf("turns:turn.test:443"), username = "u", credential = "secret"),
        )
        val relayed = PeerConnectionSetup.configuration(CallIce(iceServers = servers, relayOnly = true))
        assertEquals(listOf(listOf("stun:stun.test"), listOf("turns:turn.test:443")), relayed.iceServers.map { it.urls })
        // A server without credentials comes out with an empty username and password, not null.
        assertEquals(listOf("" to "", "u" to "secret"), relayed.iceServers.map { it.username to it.password })
        assertEquals(RTCIceTransportPolicy.RELAY, relayed.iceTransportPolicy)

        val open = PeerConnectionSetup.configuration(CallIce(iceServers = servers, relayOnly = false))
        // The test only checks that relay is not forced, whatever policy is used instead.
        assertNotEquals(RTCIceTransportPolicy.RELAY, open.iceTransportPolicy)
        // Candidates keep their m-line across the signalling form; an empty mid travels as absent.
        val signalled = IceForms.signal("candidate:1", 1, "")
        // An empty mid becomes a null sdpMid. Reading it back gives "" again, with line index 1.
        assertNull(signalled.sdpMid)
        assertEquals("" to 1, IceForms.mid(signalled) to IceForms.lineIndex(signalled))
    }

    /**
     * The camera list can be changed so the test can unplug devices. Cameras are always
     * selectable, and audio kinds are selectable only when audioSelectable is set.
     */
    private class Catalog(val audioSelectable: Boolean) : DeviceCatalog {
        var cameras = listOf(CallDevice("cam-a", "Front"), CallDevice("cam-b", "Back"), CallDevice("cam-c", "USB"))

        override fun list(kind: CallDeviceKind) = when (kind) {
            CallDeviceKind.Camera -> cameras
            else -> listOf(CallDevice("mic", "Headset"))
        }

        override fun selectable(kind: CallDeviceKind) = kind == CallDeviceKind.Camera || audioSelectable

        /**
         * This never calls back, so the test calls refresh itself.
         */
        override fun watch(changed: () -> Unit) = Unit
    }

    /**
     * write stores null as well. A key holding null is therefore different from a missing key,
     * which is how the test detects "never written".
     */
    private class Memory : CallDeviceMemory {
        val ids = mutableMapOf<CallDeviceKind, String?>()

        override fun read(kind: CallDeviceKind) = ids[kind]

        override fun write(kind: CallDeviceKind, id: String?) {
            ids[kind] = id
        }
    }

    @Test
    fun deviceMenusRememberTheChoiceCycleCamerasAndRefuseUnselectableKinds() {
        val memory = Memory()
        val catalog = Catalog(audioSelectable = false)
        // The executor runs each task on the caller's thread, so the state has already changed
        // when the next assertion runs.
        val devices = DesktopCallDevices(memory, catalog, logger, Executor(Runnable::run))
        devices.refresh()
        // Nothing is remembered yet, so no camera is chosen and the default device applies.
        assertNull(devices.chosen.value.camera)

        devices.select(CallDeviceKind.Camera, CallDevice("cam-b", "Back"))
        assertEquals("cam-b", memory.ids[CallDeviceKind.Camera])
        assertEquals(CallDevice("cam-b", "Back"), devices.chosen.value.camera)
        // Starting from cam-b, the first cycle moves to cam-c and the second wraps to cam-a.
        devices.cycle(CallDeviceKind.Camera)
        devices.cycle(CallDeviceKind.Camera)
        // Past the last camera the cycle wraps to the first.
        assertEquals("cam-a", devices.chosen.value.camera?.id)

        devices.select(CallDeviceKind.Microphone, CallDevice("mic", "Headset"))
        // Audio is not selectable here, so the selection is refused and nothing is written to
        // memory.
        assertEquals(false, CallDeviceKind.Microphone in memory.ids)
        assertEquals(false, devices.menus.value.first { it.kind == CallDeviceKind.Microphone }.selectable)

        // A remembered camera that is unplugged falls back to the default device.
        catalog.cameras = listOf(CallDevice("cam-c", "USB"))
        // Neither camera chosen earlier is in the new one-camera list.
        devices.refresh()
        assertNull(devices.chosen.value.camera)
        // Reporting the camera as not applied live clears the live flag on its menu.
        devices.applied(CallDeviceKind.Camera, live = false)
        assertEquals(false, devices.menus.value.first { it.kind == CallDeviceKind.Camera }.live)
    }

    @Test
    fun cameraFormatPrefersSmoothFramesNearestTo720p() {
        val offered = listOf(
            VideoCaptureCapability(1280, 720, 15),
            VideoCaptureCapability(1920, 1080, 30),
            VideoCaptureCapability(640, 480, 30),
        )
        // The exact 720p at 15 fps loses to smoother frames, and of the two 30 fps formats,
        // 640×480 wins over 1920×1080.
        assertEquals(VideoCaptureCapability(640, 480, 30), CaptureFormats.closest(offered))
        // With only 720p at 15 fps and 1080p at 30 fps offered, the frame rate outranks the size
        // match.
        assertEquals(VideoCaptureCapability(1920, 1080, 30), CaptureFormats.closest(offered.take(2)))
        // An empty offer falls back to the wanted format itself.
        assertEquals(CaptureFormats.wanted, CaptureFormats.closest(emptyList()))
    }
}
