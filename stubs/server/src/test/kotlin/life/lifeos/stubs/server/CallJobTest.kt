package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallCenter
import life.lifeos.core.calls.CallConnection
import life.lifeos.core.calls.CallEnd
import life.lifeos.core.calls.CallMediaEngine
import life.lifeos.core.calls.CallMediaEvent
import life.lifeos.core.calls.CallMediaPorts
import life.lifeos.core.calls.CallRuntime
import life.lifeos.core.calls.CallsApi
import life.lifeos.core.calls.receive
import life.lifeos.core.contracts.CallIce
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.CallSignalIceCandidate
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.RoomMessageCallOutcome
import life.lifeos.core.realtime.CentrifugeTransportFactory
import life.lifeos.core.realtime.ConnectionStatus
import life.lifeos.core.realtime.RealtimeService
import life.lifeos.core.sync.SyncHub
import org.junit.jupiter.api.Test

/** A one-to-one call between two users, through each app's call centre and realtime as the program joins them. */
class CallJobTest {
    /** Media that connects as soon as the descriptions are exchanged: the job under test is the signalling. */
    private class LoopbackEngine : CallMediaEngine {
        private val outbox = Channel<CallMediaEvent>(Channel.UNLIMITED)
        override val events: Flow<CallMediaEvent> = outbox.receiveAsFlow()
        override suspend fun prepare(ice: CallIce, video: Boolean) = Unit
        override suspend fun makeOffer() = "offer"
        override suspend fun answer(offer: String) = "answer".also { outbox.trySend(CallMediaEvent.Connection(CallConnection.Connected)) }
        override suspend fun accept(answer: String) {
            outbox.trySend(CallMediaEvent.Connection(CallConnection.Connected))
        }
        override suspend fun addRemote(candidate: CallSignalIceCandidate) = Unit
        override fun setMicrophone(enabled: Boolean) = Unit
        override fun setCamera(enabled: Boolean) = false
        override fun switchCamera() = Unit
        override fun close() = Unit
    }

    @Test
    fun `B declines A's call, then answers the next, A's hang-up ends it on both sides, and both chats hold both records`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val room = alice.messenger.createRoom(
                CreateRoomInputDirect(clientRequestId = "direct-1", personId = alice.messenger.people("bob").people.single().id),
            ).room
            val centers = listOf(alice, bob).map { client ->
                val center = CallCenter(CallsApi(client.api), client.logger, CallMediaPorts({ LoopbackEngine() }), CallRuntime(scope))
                val realtime = RealtimeService(client.api, SyncHub(), CentrifugeTransportFactory("test", "1.6.0"), client.logger)
                realtime.start()
                withTimeout(10.seconds) { realtime.status.stream().first { it == ConnectionStatus.Connected } }
                scope.launch { realtime.callSignals.stream().collect { center.receive(it) } }
                center
            }
            val (caller, callee) = centers
            suspend fun CallCenter.reaches(phase: (ActiveCall.Phase) -> Boolean) = withTimeout(10.seconds) { call.first { it != null && phase(it.phase) } }!!

            caller.start(room.id, CallMedia.Audio, "Bob")
            callee.reaches { it == ActiveCall.Phase.Ringing }
            callee.decline()
            caller.reaches { it is ActiveCall.Phase.Ended }

            caller.start(room.id, CallMedia.Audio, "Bob")
            caller.reaches { it == ActiveCall.Phase.Ringing }
            val ringing = callee.reaches { it == ActiveCall.Phase.Ringing }
            assertEquals(true, ringing.incoming)
            assertEquals(caller.call.value!!.callId.lowercase(), ringing.callId.lowercase())
            assertEquals("alice", CallsApi(bob.api).current()!!.peerName)

            callee.accept(video = false)
            caller.reaches { it is ActiveCall.Phase.Active }
            callee.reaches { it is ActiveCall.Phase.Active }

            caller.hangUp()
            assertEquals(ActiveCall.Phase.Ended(CallEnd.HungUp), caller.call.value!!.phase)
            assertEquals(ActiveCall.Phase.Ended(CallEnd.RemoteEnded), callee.reaches { it is ActiveCall.Phase.Ended }.phase)
            assertNull(CallsApi(bob.api).current())
            for ((client, incoming) in listOf(alice to false, bob to true)) {
                val records = client.messenger.room(room.id).messages.mapNotNull { it.call }
                assertEquals(listOf(RoomMessageCallOutcome.Declined to false, RoomMessageCallOutcome.Completed to true), records.map { it.outcome to (it.durationSeconds != null) })
                assertTrue(records.all { it.incoming == incoming && it.media == CallMedia.Audio })
            }
        }
        scope.cancel()
    }
}
