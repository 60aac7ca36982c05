/*
 * Drives GroupCallCenter end to end against two fakes. Session stands in for the media room,
 * recording the access it joined and whether it left, and Server records every endpoint path and
 * answers any decoded request with one fixed GroupCallJoin. Harness wires them to a call slot that
 * reports busy on request. scenario runs each body under a ten-second timeout in a supervised
 * scope that is cancelled afterwards, so work the center launched does not outlive the test.
 */
package life.lifeos.core.groupcalls

import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.calls.CallRuntime
import life.lifeos.core.calls.CallSlot
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.GroupCallJoin
import life.lifeos.core.contracts.MediaServerAccess
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import org.junit.jupiter.api.Test

/** A group call from start to leave, its refusals, and the roster laid out as tiles. */
class GroupCallRulesTest {
    /**
     * The server hands back this access, so tests can check that the session joined with exactly
     * it.
     */
    private val access = MediaServerAccess(token = "room-token", url = "wss://media.test")

    private class Session : MediaRoomSession {
        // The test sets room and devices directly to play the media server's part. events comes
        // from an unlimited channel that nothing here sends to.
        override val room = MutableStateFlow(MediaRoomState())
        override val devices = MutableStateFlow(LocalDevices())
        private val out = Channel<MediaRoomEvent>(Channel.UNLIMITED)
        override val events = out.receiveAsFlow()
        var joined: MediaServerAccess? = null
        var refuseConnect = false
        var left = false

        // A video call starts with its camera on, and two cameras are reported so switching is
        // possible.
        override suspend fun prepare(media: CallMedia) =
            LocalDevices(cameraEnabled = media == CallMedia.Video, cameras = 2).also { devices.value = it }

        override suspend fun connect(access: MediaServerAccess) {
            // check throws IllegalStateException, which the connection test expects to end as a
            // Connection failure.
            check(!refuseConnect) { "media server unreachable" }
            joined = access
        }

        override suspend fun setMicrophone(enabled: Boolean) {
            devices.value = devices.value.copy(microphoneEnabled = enabled)
        }

        override suspend fun setCamera(enabled: Boolean) {
            devices.value = devices.value.copy(cameraEnabled = enabled)
        }

        override suspend fun switchCamera() = Unit

        override fun leave() {
            left = true
        }
    }

    private inner class Server : ApiClient {
        val posted = mutableListOf<String>()

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            posted += endpoint.path
            // Requests that decode to NoContent, such as leave, just succeed. Every other request
            // gets the join, encoded and then decoded through the endpoint's own decoder.
            if (endpoint.decoder == NoContent.serializer()) return NoContent as Response
            val join = GroupCallJoin(access, "g1", canEnd = true, media = CallMedia.Video, roomId = "room-1", roomTitle = "Team")
            return contractJson.decodeFromString(endpoint.decoder, contractJson.encodeToString(GroupCallJoin.serializer(), join))
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse =
            error("not a group call endpoint")
    }

    private inner class Harness(scope: CoroutineScope, busy: Boolean) {
        val server = Server()
        val session = Session()
        val center = GroupCallCenter(
            GroupCallPorts(GroupCallsApi(server), { session }),
            object : CallSlot {
                // When busy is set, the slot reports a call in progress, which a group call must
                // refuse.
                override val isCallInProgress = busy
            },
            GroupCallEnvironment(Logger("test", MemoryLogSink()), CallRuntime(scope)),
        )

        /**
         * Polls every 5 ms, and scenario's timeout bounds the wait if the condition never comes
         * true.
         */
        suspend fun until(check: () -> Boolean) {
            while (!check()) delay(5)
        }
    }

    private fun scenario(busy: Boolean = false, body: suspend Harness.() -> Unit) = runBlocking {
        // SupervisorJob keeps a failing child from cancelling the test body, and the cancel in
        // finally stops whatever the center left running.
        val scope = CoroutineScope(coroutineContext + SupervisorJob())
        try {
            withTimeout(10_000) { Harness(scope, busy).body() }
        } finally {
            scope.cancel()
        }
    }

    /**
     * A camera or screen track is attached only when its flag is set, and track ids are derived
     * from the person id.
     */
    private fun person(id: String, local: Boolean = false, screen: Boolean = false, camera: Boolean = false) =
        MediaRoomParticipant(
            id = id, name = id, isLocal = local, cameraEnabled = camera, screenSharing = screen,
            camera = MediaVideoTrack("$id-cam", Unit).takeIf { camera },
            screen = MediaVideoTrack("$id-screen", Unit).takeIf { screen },
        )

    @Test
    fun aStartedCallGoesLiveShowsTheRosterTogglesTheCameraAndLeaves() = scenario {
        center.start("room-1", "Room", CallMedia.Video)
        val live = center.call.value!!
        // The title comes from the server's join, Team and not Room, and starting posts exactly
        // one path.
        assertEquals(GroupCallPhase.Active to "Team", live.phase to live.roomTitle)
        assertEquals(access, session.joined)
        assertEquals(listOf("/rooms/room-1/group-call"), server.posted)

        session.room.value = MediaRoomState(listOf(person("me", local = true), person("ann", camera = true)), MediaRoomConnection.Connected)
        // The center picks up room changes asynchronously, hence the polling.
        until { center.call.value!!.participants.size == 2 }
        assertEquals(listOf("me", "ann"), center.call.value!!.tiles.map { it.id })
        assertEquals(MediaVideoTrack("ann-cam", Unit), center.call.value!!.tiles[1].track)

        center.toggleCamera()
        assertFalse(center.call.value!!.controls.cameraEnabled)
        assertFalse(session.devices.value.cameraEnabled)

        // Leaving clears the call and leaves the session at once. The server leave is sent in the
        // background, so the test waits for it.
        center.leave()
        assertNull(center.call.value)
        assertTrue(session.left)
        until { "/group-calls/g1/leave" in server.posted }
    }

    @Test
    fun aCallIsRefusedBesideAOneToOneCallAndFailsWhenMediaCannotConnect() {
        scenario(busy = true) {
            center.start("room-1", "Room", CallMedia.Audio)
            // A busy slot fails the call with Busy before any request is sent.
            assertEquals(GroupCallPhase.Failed(GroupCallFailure.Busy), center.call.value!!.phase)
            assertTrue(server.posted.isEmpty())
        }
        scenario {
            session.refuseConnect = true
            // Connecting fails after the server join succeeded, so the call fails with Connection
            // and the media session is left.
            center.start("room-1", "Room", CallMedia.Audio)
            assertEquals(GroupCallPhase.Failed(GroupCallFailure.Connection), center.call.value!!.phase)
            assertTrue(session.left)
            // The server-side join is left again.
            until { "/group-calls/g1/leave" in server.posted }
        }
    }

    @Test
    fun tilesPutTheLocalTileFirstAndSpotlightARemoteScreen() {
        val controls = GroupCallControls(microphoneEnabled = false, cameraEnabled = true, screenSharing = false, canSwitchCamera = true)
        // Before the room lists the local participant its tile stands in under the local id.
        val early = GroupCallTiles.make(listOf(person("bo")), controls, mirrored = true)
        assertEquals(listOf(GroupCallTiles.LOCAL_ID, "bo"), early.map { it.id })
        assertEquals(GroupCallVideoSource.Camera to true, early[0].video to early[0].mirrored)
        assertFalse(early[0].micEnabled)

        val sharing = controls.copy(screenSharing = true)
        val tiles = GroupCallTiles.make(listOf(person("me", local = true, screen = true), person("bo", screen = true)), sharing, mirrored = true)
        // Sharing the screen wins over the camera, and a screen is never mirrored.
        assertEquals(GroupCallVideoSource.Screen to false, tiles[0].video to tiles[0].mirrored)
        // Spotlight prefers a remote screen, falls back to the local screen when that is the only
        // tile, and gives null when nobody shares a screen.
        assertEquals("bo", GroupCallTiles.spotlight(tiles)?.id)
        assertEquals("me", GroupCallTiles.spotlight(tiles.take(1))?.id)
        assertNull(GroupCallTiles.spotlight(early))

        // Before devices are confirmed a video call shows its camera on; switching needs two cameras.
        val call = GroupCall(GroupCallTarget("room-1", "Room", CallMedia.Video), GroupCallPhase.Joining)
        // The fields are microphone, camera, screen sharing and switch camera in that order, so a
        // joining video call starts with mic and camera on and no switching.
        assertEquals(GroupCallControls(true, true, false, false), call.controls)
        assertTrue(LocalDevices(cameraEnabled = true, cameras = 2).cameraCanSwitch)
        // Screen sharing rules out camera switching even with two cameras.
        assertFalse(LocalDevices(cameraEnabled = true, screenSharing = true, cameras = 2).cameraCanSwitch)
    }
}
