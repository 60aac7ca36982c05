package life.lifeos.stubs.server

import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.EndVoiceSessionRequestReason
import life.lifeos.core.contracts.MediaServerAccess
import life.lifeos.core.contracts.StartVoiceSessionRequest
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.groupcalls.GroupCallsApi
import life.lifeos.core.livekitffi.FfiRoom
import life.lifeos.core.livekitffi.FfiRoomAccess
import life.lifeos.core.livekitffi.FfiRoomSignal
import life.lifeos.core.livekitffi.LiveKitFfi
import life.lifeos.core.network.ApiError
import life.lifeos.core.voicemode.VoiceModeApi
import org.junit.jupiter.api.Test

/** Group calls and voice sessions through the program's own API clients, into the LiveKit stand-in's rooms. */
class GroupCallJobTest {
    private val mails = LinkedBlockingQueue<String>()

    private val ends = LinkedBlockingQueue<String>()

    private suspend fun enter(client: MessengerJobTest.Client, access: MediaServerAccess): FfiRoom =
        FfiRoom.connect(LiveKitFfi.load(Path.of("."), client.logger), FfiRoomAccess(access.url, access.token, null)) {
            if (it is FfiRoomSignal.Disconnected) ends.put(it.reason)
        }

    @Test
    fun `A starts a group call, B joins and both see each other in the room, only the starter ends it`() = runBlocking {
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val bobId = alice.messenger.people("bob").people.single().id
            val group = alice.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g", personIds = listOf(bobId), title = "Team")).room
            val direct = alice.messenger.createRoom(CreateRoomInputDirect(clientRequestId = "d", personId = bobId)).room
            val (calls, theirs) = GroupCallsApi(alice.api) to GroupCallsApi(bob.api)
            assertEquals("call_not_group", assertFailsWith<ApiError.Failure> { calls.start(direct.id, "c0", CallMedia.Audio) }.failure.code)

            val started = calls.start(group.id, "call-1", CallMedia.Video)
            val joined = theirs.join(theirs.read(group.id).call!!.callId)
            assertEquals(listOf("alice", "bob"), calls.read(group.id).call!!.participants.map { it.name })
            val rooms = listOf(enter(alice, started.access), enter(bob, joined.access))
            assertEquals(setOf("alice", "bob"), rooms[1].participants().map { it.name }.toSet())

            assertEquals(false, joined.canEnd)
            assertEquals("forbidden_call_signal", assertFailsWith<ApiError.Failure> { theirs.end("call-1") }.failure.code)
            theirs.leave("call-1")
            assertEquals(listOf("alice"), theirs.read(group.id).call!!.participants.map { it.name })
            calls.end("call-1")
            assertNull(theirs.read(group.id).call)
            assertEquals(CallMedia.Video, bob.messenger.room(group.id).messages.last().call!!.media)
            assertEquals("ROOM_CLOSED", ends.poll(5, TimeUnit.SECONDS))
            rooms.forEach { it.disconnect() }
        }
    }

    @Test
    fun `a voice session in the agent room seats the agent in its media room and ends on the user's word`() = runBlocking {
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val main = alice.messenger.mainRoom().room
            val voice = VoiceModeApi(alice.api) { "en" }
            assertTrue(voice.status(main.id).available)

            val started = voice.start(main.id, StartVoiceSessionRequest("r1", VoiceModeTrigger.Hotkey))
            val media = started.media
            val room = enter(alice, MediaServerAccess(token = media.token, url = media.url))
            val agent = room.participants().single { it.agent }
            assertEquals("listening", agent.attributes["lifeos.voice.stage"])
            assertEquals(started.session.id, voice.active()!!.id)

            voice.end(started.session.id, EndVoiceSessionRequestReason.UserEnded)
            assertNull(voice.active())
            room.disconnect()
        }
    }
}
