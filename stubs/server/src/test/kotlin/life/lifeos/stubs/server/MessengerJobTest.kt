package life.lifeos.stubs.server

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.ContinueExecution
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.EmailAccountAccount
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.realtime.CentrifugeTransportFactory
import life.lifeos.core.realtime.ConnectionStatus
import life.lifeos.core.realtime.RealtimeService
import life.lifeos.core.session.AuthApi
import life.lifeos.core.session.MemorySecureStore
import life.lifeos.core.session.SessionStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.TimelineState
import org.junit.jupiter.api.Test

/** The messenger's first jobs through the program's own classes, against the local server. */
class MessengerJobTest {
    @Test
    fun `an e-mail code signs in, the room list holds the main room, and a message reaches another user live`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = Client(server.origin).apply { signIn("bob@example.test", mails) }

            val main = alice.messenger.mainRoom().room
            assertEquals(main.id, alice.messenger.rooms().rooms.single { it.purpose == RoomInfoPurpose.Main }.id)

            val bobId = alice.messenger.people("bob").people.single().id
            val room = alice.messenger.createRoom(CreateRoomInputDirect(clientRequestId = "direct-1", personId = bobId)).room

            val hub = SyncHub()
            val realtime = RealtimeService(bob.api, hub, CentrifugeTransportFactory("test", "1.6.0"), bob.logger)
            realtime.start()
            withTimeout(10.seconds) { realtime.status.stream().first { it == ConnectionStatus.Connected } }
            // Completes only on a run that a realtime hint started, not on a plain refresh.
            val arrived = CompletableDeferred<List<String>>()
            lateinit var live: SyncTask
            live = SyncTask("live", logger = bob.logger) {
                if (live.takeHint()) arrived.complete(bob.messenger.room(room.id).messages.map { it.text })
            }
            hub.register(live)

            alice.messenger.send(room.id, SendRoomMessage(clientRequestId = "message-1", text = "Hello, Bob"))

            assertEquals(listOf("Hello, Bob"), withTimeout(10.seconds) { arrived.await() })
            assertEquals(1, bob.messenger.rooms().rooms.single { it.id == room.id }.unreadCount)
            realtime.stop()
        }
    }

    @Test
    fun `a message to the main room starts the agent's run, followed live until its answer`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Client(server.origin).apply { signIn("alice@example.test", mails) }
            val main = alice.messenger.mainRoom()
            var timeline = TimelineState(main)
            val seen = mutableListOf<ExecutionStatus>()
            val hub = SyncHub()
            val realtime = RealtimeService(alice.api, hub, CentrifugeTransportFactory("test", "1.6.0"), alice.logger)
            realtime.start()
            withTimeout(10.seconds) { realtime.status.stream().first { it == ConnectionStatus.Connected } }
            // Each realtime hint reads the room's changes after the timeline's cursors, as the conversation does.
            val answered = CompletableDeferred<TimelineState>()
            lateinit var live: SyncTask
            live = SyncTask("live", logger = alice.logger) {
                if (!live.takeHint()) return@SyncTask
                timeline = timeline.applyChanges(listOf(alice.messenger.changes(main.room.id, timeline.cursors)))
                timeline.executions.values.forEach { if (seen.lastOrNull() != it.status) seen += it.status }
                if (timeline.messages.any { it.role == RoomMessageRole.Assistant }) answered.complete(timeline)
            }
            hub.register(live)

            val run = assertNotNull(alice.messenger.send(main.room.id, SendRoomMessage(clientRequestId = "m-1", text = "Plan my Friday")).execution)
            assertEquals(ExecutionStatus.Queued, run.status)

            val done = withTimeout(15.seconds) { answered.await() }
            val answer = done.messages.single { it.role == RoomMessageRole.Assistant }
            assertEquals(run.id, answer.executionId)
            assertTrue("Plan my Friday" in answer.text)
            assertTrue(ExecutionStatus.Running in seen)
            assertEquals(ExecutionStatus.Completed, done.executions.getValue(run.id).status)
            assertEquals(null, done.currentExecution)
            realtime.stop()
        }
    }

    @Test
    fun `a stopped run is continued to its answer, and another stopped run is dismissed`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val ended = setOf(ExecutionStatus.Completed, ExecutionStatus.Cancelled, ExecutionStatus.Failed)
            suspend fun settled(id: String): RoomExecution = withTimeout(10.seconds) {
                var run: RoomExecution? = null
                while (run == null || run.status !in ended) {
                    delay(100)
                    run = alice.messenger.room(room).executions.firstOrNull { it.id == id }
                }
                run
            }

            val first = assertNotNull(alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-1", text = "Draft a note")).execution)
            assertEquals(ExecutionStatus.Stopping, alice.messenger.stop(first.id).status)
            val stopped = settled(first.id)
            assertEquals(ExecutionStatus.Cancelled, stopped.status)
            assertEquals(true, stopped.canContinue)

            val next = alice.messenger.continueExecution(first.id, ContinueExecution("continue-1"))
            assertEquals(first.messageId, next.messageId)
            assertEquals(ExecutionStatus.Completed, settled(next.executionId).status)
            assertTrue(alice.messenger.room(room).messages.any { it.executionId == next.executionId && "Draft a note" in it.text })

            val second = assertNotNull(alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-2", text = "Summarize my week")).execution)
            alice.messenger.stop(second.id)
            settled(second.id)
            assertEquals(second.id, alice.messenger.dismiss(room, second.id).executionId)
            assertTrue(alice.messenger.room(room).executions.none { it.id == second.id })
        }
    }

    /** One signed-in app's network side, joined as the program joins it. */
    private class Client(origin: String) {
        val logger = Logger("test", MemoryLogSink())
        private val transport = OkHttpTransport()
        private val factory = RequestFactory(Contour("127.0.0.1", "lifeos-prod", origin = origin), ClientIdentity("linux", "1.6.0", "2"))
        private val auth = AuthApi(transport, factory)
        private val session = SessionStore(auth, MemorySecureStore(), logger)
        val api = AuthorizedApiClient(transport, factory, session, UpgradeMonitor(), logger)
        val messenger = MessengerApi(api)

        /** A first sign-in by the code the server mails. */
        suspend fun signIn(email: String, mails: BlockingQueue<String>) {
            assertEquals(EmailAccountAccount.New, auth.lookup(email).account)
            auth.requestCode(email)
            val code = Regex("code is (\\d+)").find(mails.take())!!.groupValues[1]
            session.adopt(auth.verifyCode(email, code))
        }
    }
}
