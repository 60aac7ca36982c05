/*
 * Checks the LiveKit room layer's decisions, mostly against fakes and once against a live pair of
 * links. A fake RoomLink records each call it gets, in order. It also feeds signals from a channel
 * the test writes into. A fake DeviceAccess reports fixed presence and grants. With both, the
 * session's device checks, publish order, state and event stream can be asserted without a real
 * room. One test opens two FFI links against a local stub server to watch a message and the roster
 * pass between them. The rest drive pure helpers: track registration, relay mapping, entry ICE,
 * voice agents and transcript segments.
 */
package life.lifeos.core.livekitmedia

import java.util.Base64
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.callmedia.CallDevice
import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.callmedia.CallDeviceMemory
import life.lifeos.core.callmedia.DesktopCallDevices
import life.lifeos.core.callmedia.DeviceCatalog
import life.lifeos.core.contracts.CallIceServer
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.MediaServerAccess
import life.lifeos.core.groupcalls.GroupCallNotice
import life.lifeos.core.groupcalls.MediaRoomConnection
import life.lifeos.core.groupcalls.MediaRoomEnd
import life.lifeos.core.groupcalls.MediaRoomEvent
import life.lifeos.core.groupcalls.MediaRoomFailure
import life.lifeos.core.groupcalls.MediaRoomParticipant
import life.lifeos.core.groupcalls.MediaVideoTrack
import life.lifeos.core.livekitffi.FfiTextStream
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.voicemode.VoiceRoomSignal
import life.lifeos.core.voicemode.VoiceSpeaker
import livekit.proto.IceTransportType
import org.junit.jupiter.api.Test

/** What the LiveKit room layer decides: publishing, signals, roster, tracks and transcripts. */
class LiveKitMediaRulesTest {
    private val logger = Logger("test", MemoryLogSink())

    /**
     * The microphone publish result is fixed by the constructor argument, while the camera always
     * reports success. asked keeps open, microphone and camera requests in call order, so a test
     * can check the exact sequence the session drives.
     */
    private class Link(val microphone: Boolean) : RoomLink {
        // Unlimited, so a test's send never suspends. The channel is read through signals, which
        // consumeAsFlow lets be collected only once.
        val inbox = Channel<RoomSignal>(Channel.UNLIMITED)
        var participants = listOf<MediaRoomParticipant>()
        val asked = mutableListOf<String>()
        override val signals = inbox.consumeAsFlow()
        // Only the URL is recorded; the token and ICE settings are ignored.
        override suspend fun open(url: String, token: String, ice: EntryIce?) { asked += "open:$url" }
        // Records the request, then answers with the fixed result.
        override suspend fun setMicrophone(enabled: Boolean) = microphone.also { asked += "microphone:$enabled" }
        override suspend fun setCamera(enabled: Boolean) = true.also { asked += "camera:$enabled" }
        override suspend fun flipCamera() = true
        override suspend fun send(message: RoomMessage) = Unit
        // Reflects whatever participants the test last assigned.
        override fun snapshot() = RoomSnapshot(participants, frontCamera = true)
        override fun close() = Unit
    }

    /**
     * Presence is configurable, but microphone permission is always refused and the camera always
     * granted.
     */
    private class Access(val present: Boolean) : DeviceAccess {
        override fun microphonePresent() = present
        override fun microphoneGranted() = false
        override fun cameraGranted() = true
        override fun cameraCount() = 1
    }

    /**
     * Every RoomLinks.open call hands back the same fake link, whatever the video flag.
     */
    private fun session(link: Link, present: Boolean = true, registry: VideoTrackRegistry = MemoryVideoTrackRegistry()) =
        LiveKitMediaRoomSession(RoomSessionPorts(Access(present), object : RoomLinks {
            override fun open(video: Boolean) = link
        }, registry), logger, Dispatchers.Default)

    @Test
    fun preparingChecksTheMicrophoneBeforeItsPermission(): Unit = runBlocking {
        // Absence is reported as MicrophoneMissing even though permission is also refused here, so
        // presence must be checked first. With a microphone present, the refusal surfaces as
        // MicrophoneDenied.
        assertFailsWith<MediaRoomFailure.MicrophoneMissing> { session(Link(true), present = false).prepare(CallMedia.Audio) }
        assertFailsWith<MediaRoomFailure.MicrophoneDenied> { session(Link(true)).prepare(CallMedia.Audio) }
    }

    @Test
    fun aDeviceThatFailsToPublishIsTurnedOffWithItsNoticeAndTheOtherStillTried() = runBlocking {
        // The microphone publish fails while the camera's succeeds, so one device ends off and the
        // other on.
        val link = Link(microphone = false)
        val room = LiveKitMediaRoomSession(RoomSessionPorts(object : DeviceAccess {
            override fun microphonePresent() = true
            override fun microphoneGranted() = true
            override fun cameraGranted() = true
            override fun cameraCount() = 1
        }, object : RoomLinks { override fun open(video: Boolean) = link }, MemoryVideoTrackRegistry()), logger, Dispatchers.Default)
        // The camera is granted and one is present, so preparing for video enables it.
        assertTrue(room.prepare(CallMedia.Video).cameraEnabled)
        room.connect(MediaServerAccess(token = "t", url = "wss://sfu.test/"))
        assertEquals(listOf("open:wss://sfu.test", "microphone:true", "camera:true"), link.asked)
        assertFalse(room.devices.value.microphoneEnabled)
        assertTrue(room.devices.value.cameraEnabled)
        // The failed microphone becomes a MicrophoneLost notice, which is the first event on the
        // stream.
        assertEquals(MediaRoomEvent.Notice(GroupCallNotice.MicrophoneLost), room.events.first())
        assertEquals(MediaRoomConnection.Connected, room.room.value.connection)
        // A reconnect shows, and a replaced identity ends the room once.
        link.inbox.send(RoomSignal.Reconnecting)
        // Polls the state, because the signal is handled on another dispatcher.
        waitFor { room.room.value.connection == MediaRoomConnection.Reconnecting }
        link.inbox.send(RoomSignal.Disconnected("DUPLICATE_IDENTITY"))
        link.inbox.send(RoomSignal.Disconnected("ROOM_CLOSED"))
        // toList returns only once the event flow completes. So after DUPLICATE_IDENTITY is mapped
        // to Replaced, the stream has ended, and the later ROOM_CLOSED adds nothing.
        assertEquals(listOf<MediaRoomEvent>(MediaRoomEvent.Ended(MediaRoomEnd.Replaced)), room.events.toList())
        assertEquals(MediaRoomEnd.Network, EndReasons.of("SIGNAL_LOST"))
    }

    @Test
    fun groupCallRoomPublishesTheMicrophoneAndSeesTheOtherParticipant() = runBlocking {
        System.setProperty("lifeos.livekit.dir", "unused")
        val catalog = object : DeviceCatalog {
            override fun list(kind: CallDeviceKind) = emptyList<CallDevice>()
            override fun selectable(kind: CallDeviceKind) = true
            override fun watch(changed: () -> Unit) = Unit
        }
        val memory = object : CallDeviceMemory {
            override fun read(kind: CallDeviceKind): String? = null
            override fun write(kind: CallDeviceKind, id: String?) = Unit
        }
        // Real FFI links over a device list that is empty and remembers nothing. Audio activation
        // hands back a hold whose release does nothing.
        val links = FfiRoomLinks(FfiRuntime(DesktopCallDevices.create(memory, catalog, logger), logger), object : RoomAudio {
            override fun activate(profile: life.lifeos.core.calls.CallAudioProfile) = object : RoomAudioHold {
                override fun release() = Unit
            }
        })
        // The media rooms of the local server stand in for the SFU.
        val server = life.lifeos.stubs.server.StubServer(mail = {}).apply { start(0) }
        val sfu = server.origin.replaceFirst("http", "ws") + "/livekit"
        val ana = links.open(video = false)
        val bob = links.open(video = false)
        // Both links join room r1 under different identities, with no entry ICE.
        ana.open(sfu, token("ana", "r1"), null)
        bob.open(sfu, token("bob", "r1"), null)
        assertTrue(ana.setMicrophone(true))
        bob.send(RoomMessage("call-state", byteArrayOf(1)))
        // Skips non-message signals and gives up after five seconds.
        val message = withTimeout(5_000) { ana.signals.first { it is RoomSignal.Message } } as RoomSignal.Message
        assertEquals("call-state", message.message.topic)
        val roster = ana.snapshot().participants
        // Seen from the first link, it is listed first and marked local, and the other is remote.
        assertEquals(listOf("ana" to true, "bob" to false), roster.map { it.id to it.isLocal })
        assertTrue(roster[0].micEnabled)
        // The second link never enabled its microphone, so its own snapshot shows it off.
        assertFalse(bob.snapshot().participants.single { it.id == "bob" }.micEnabled)
        ana.close()
        bob.close()
        server.close()
    }

    @Test
    fun trackRegistrationFollowsTheRosterUntilCleared() {
        // sync registers each participant's camera track; a roster without that camera unregisters
        // it. After clear, later syncs register nothing.
        val registry = MemoryVideoTrackRegistry()
        val registration = TrackRegistration(registry)
        val handle = VideoTrackHandle("cam", object : RenderableTrack {})
        val withCamera = MediaRoomParticipant("p", camera = MediaVideoTrack("cam", handle))
        registration.sync(listOf(withCamera))
        assertSame(handle, registry.track("p", VideoSource.Camera).value)
        registration.sync(listOf(MediaRoomParticipant("p")))
        assertNull(registry.track("p", VideoSource.Camera).value)
        registration.sync(listOf(withCamera))
        registration.clear()
        // Same roster that registered the camera before clear, yet nothing is registered now.
        registration.sync(listOf(withCamera))
        assertNull(registry.track("p", VideoSource.Camera).value)
    }

    @Test
    fun relayShowsTheRemoteScreenBeforeItsCameraAndOnlyAnEnabledLocalCamera() {
        val track = MediaVideoTrack("t", Any())
        // The local participant's camera is disabled, so no local video is chosen. The remote one
        // has both camera and screen, and the screen wins. mirrored passes through as
        // mirrorsLocal.
        val video = RelayMapping.video(
            listOf(
                MediaRoomParticipant("me", isLocal = true, cameraEnabled = false, camera = track),
                MediaRoomParticipant("you", cameraEnabled = true, camera = track, screen = track),
            ),
            mirrored = true,
        )
        assertNull(video.local)
        assertEquals(true, video.remote?.screen)
        assertTrue(video.mirrorsLocal)
    }

    @Test
    fun entryIceDropsBlankServersButKeepsARelayOnlyPolicy() {
        // A server list with only blank URLs and no relay-only policy yields no entry ICE at all.
        assertNull(EntryIce.of(listOf(CallIceServer(urls = listOf(" "))), relayOnly = false))
        // With relay-only set, an entry ICE exists even with no servers. FfiRtc turns it into
        // relay transport with an empty server list.
        val relayOnly = EntryIce.of(null, relayOnly = true)
        assertEquals(IceTransportType.TRANSPORT_RELAY, FfiRtc.of(relayOnly)?.iceTransportType)
        assertEquals(emptyList(), FfiRtc.of(relayOnly)?.iceServers)
    }

    @Test
    fun voiceAgentsAndTranscriptLanes() {
        val agents = VoiceRoomAgents()
        // Only "a" carries the primary attribute, so it owns the voice room. Dropping it from the
        // next roster reports AgentLeft("a").
        agents.changes(listOf(agent("a", mapOf("lifeos.voice.primary" to "1")), agent("b", emptyMap())))
        assertEquals("a", agents.owner())
        assertEquals(listOf<VoiceRoomSignal>(VoiceRoomSignal.AgentLeft("a")), agents.changes(listOf(agent("b", emptyMap()))))
        // The user's lane needs the final flag; the agent's is final once done.
        val own = mapOf("lk.transcribed_track_id" to "TR_1", "lk.segment_id" to "s1")
        // The transcribed track id is in the local set, so this lane is the user's. It is still
        // not final with the same true flag that makes the attribute-less agent segment final
        // below. The segment id comes from lk.segment_id.
        val yours = VoiceTranscripts.segment(FfiTextStream("x", "hi", true, null, own), setOf("TR_1"))
        assertEquals(VoiceSpeaker.You, yours.speaker)
        assertFalse(yours.final)
        assertEquals("s1", yours.id)
        assertTrue(VoiceTranscripts.segment(FfiTextStream("y", "ok", true, null, emptyMap()), setOf("TR_1")).final)
    }

    private fun agent(identity: String, attributes: Map<String, String>) =
        life.lifeos.core.livekitffi.FfiParticipant(identity, identity, false, true, false, attributes, emptyList())

    /**
     * Builds a three-part dot-separated token. The middle part is the claims JSON (subject plus a
     * room-join grant for the room), base64url-encoded without padding. The last part is literal
     * text.
     */
    private fun token(identity: String, room: String): String {
        val claims = """{"sub":"$identity","video":{"room":"$room","roomJoin":true}}"""
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".signature"
    }

    /**
     * Re-checks every 10 ms. withTimeout throws once five seconds pass without the check holding.
     */
    private suspend fun waitFor(check: () -> Boolean) = withTimeout(5_000) { while (!check()) delay(10) }
}
