package life.lifeos.stubs.server

import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.AnswerExecutionCredential
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.ClearRoomHistory
import life.lifeos.core.contracts.ContinueExecution
import life.lifeos.core.contracts.CreateArtifactFromUpload
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.EditRoomMessage
import life.lifeos.core.contracts.EmailAccountAccount
import life.lifeos.core.contracts.ExecutionInputChoice
import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.ForwardRoomMessage
import life.lifeos.core.contracts.MarkRoomRead
import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.MessageReactionTally
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomExecutionInputRequest
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.SetMessageReaction
import life.lifeos.core.contracts.UgcReportReason
import life.lifeos.core.contracts.UgcReportRequest
import life.lifeos.core.contracts.UgcReportSubjectKind
import life.lifeos.core.contracts.UploadSessionRoomTarget
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.MultipartForm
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
import life.lifeos.core.sync.SessionJob
import life.lifeos.core.sync.SessionUpload
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.TimelineState
import life.lifeos.core.sync.artifactFromUpload
import life.lifeos.core.sync.clearHistory
import life.lifeos.core.sync.hide
import life.lifeos.core.sync.markers
import life.lifeos.core.sync.pin
import life.lifeos.core.sync.pins
import life.lifeos.core.sync.readers
import life.lifeos.core.sync.report
import life.lifeos.feature.conversation.model.ConversationApi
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

    @Test
    fun `the agent's approval and sign-in requests are answered and each run ends in an answer that says so`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            suspend fun waiting(id: String): RoomExecutionInputRequest = withTimeout(10.seconds) {
                var request: RoomExecutionInputRequest? = null
                while (request?.status != RoomExecutionInputRequestStatus.Pending) {
                    delay(100)
                    request = alice.messenger.room(room).executions.first { it.id == id }.inputRequest
                }
                request
            }
            suspend fun answer(id: String): String = withTimeout(10.seconds) {
                var text: String? = null
                while (text == null) {
                    delay(100)
                    text = alice.messenger.room(room).messages.firstOrNull { it.executionId == id && it.role == RoomMessageRole.Assistant }?.text
                }
                text
            }

            val approval = assertNotNull(alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-1", text = "Please approve the gym bill")).execution)
            val asked = waiting(approval.id)
            assertEquals(ExecutionInputKind.Approval, asked.kind)
            val answered = alice.messenger.answerInput(approval.id, AnswerExecutionInput(choice = ExecutionInputChoice.Once, requestId = asked.id))
            assertEquals(RoomExecutionInputRequestStatus.Answered, answered.inputRequest?.status)
            assertTrue("allowed this once" in answer(approval.id))

            val signIn = assertNotNull(alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-2", text = "Sign in to example.com")).execution)
            val form = waiting(signIn.id)
            assertEquals("example.com", form.credential?.site)
            val credentials = ConversationApi(alice.api)
            val incomplete = assertFailsWith<ApiError.Failure> {
                credentials.credential(signIn.id, AnswerExecutionCredential(identifier = "alice", password = "", requestId = form.id))
            }
            assertEquals("execution_credential_incomplete", incomplete.failure.code)
            credentials.credential(signIn.id, AnswerExecutionCredential(identifier = "alice", password = "secret", requestId = form.id))
            assertTrue("signed in to example.com as alice" in answer(signIn.id))
        }
    }

    @Test
    fun `an edit, a reaction, a pin, a read and a deletion in a group reach the other member's timeline`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = Client(server.origin).apply { signIn("bob@example.test", mails) }
            val bobId = alice.messenger.people("bob").people.single().id
            val room = alice.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = listOf(bobId), title = "Trip")).room.id
            val sent = alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-1", text = "Bring the map")).message
            var seen = TimelineState(bob.messenger.room(room))
            suspend fun bobSees(): RoomMessage {
                seen = seen.applyChanges(listOf(bob.messenger.changes(room, seen.cursors)))
                return seen.messages.single { it.id == sent.id }
            }

            alice.messenger.edit(sent.id, EditRoomMessage(text = "Bring the paper map"))
            bob.messenger.react(sent.id, SetMessageReaction(MessageReaction.Heart, mine = true))
            val changed = bobSees()
            assertEquals("Bring the paper map", changed.text)
            assertEquals(listOf(MessageReactionTally(1, MessageReaction.Heart, mine = true)), changed.reactions)
            val refused = assertFailsWith<ApiError.Failure> { bob.messenger.edit(sent.id, EditRoomMessage(text = "mine now")) }
            assertEquals("message_not_yours", refused.failure.code)

            assertEquals(listOf(sent.id), bob.messenger.pin(room, sent.id).pins.map { it.message.id })
            assertEquals(emptyList(), alice.messenger.readers(room, sent.id).readers)
            bob.messenger.markRead(room, MarkRoomRead(messageId = sent.id))
            assertEquals(listOf("bob"), alice.messenger.readers(room, sent.id).readers.map { it.displayName })

            alice.messenger.delete(sent.id)
            assertNotNull(bobSees().deletedAt)
            assertEquals(null, bob.messenger.rooms().rooms.single { it.id == room }.lastMessage)
            assertEquals(emptyList(), alice.messenger.pins(room).pins)
        }
    }

    @Test
    fun `a hidden message, a report, a forward, a search and a cleared history each change only what they should`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = Client(server.origin).apply { signIn("bob@example.test", mails) }
            val bobId = alice.messenger.people("bob").people.single().id
            val room = alice.messenger.createRoom(CreateRoomInputDirect(clientRequestId = "d-1", personId = bobId)).room.id
            val first = alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-1", text = "The hike starts at nine")).message
            val second = bob.messenger.send(room, SendRoomMessage(clientRequestId = "m-2", text = "Nine is early", replyToMessageId = first.id)).message
            assertEquals(first.id, second.replyTo?.id)

            val report = UgcReportRequest(clientRequestId = "r-1", reason = UgcReportReason.Spam, subjectId = second.id, subjectKind = UgcReportSubjectKind.Message)
            assertEquals(alice.messenger.report(report).id, alice.messenger.report(report).id)
            val unknown = assertFailsWith<ApiError.Failure> { alice.messenger.report(report.copy(clientRequestId = "r-2", subjectId = "nothing")) }
            assertEquals("report_subject_not_found", unknown.failure.code)
            alice.messenger.hide(second.id)
            assertEquals(listOf(first.id), alice.messenger.room(room).messages.map { it.id })
            assertEquals(2, bob.messenger.room(room).messages.size)

            val main = alice.messenger.mainRoom().room.id
            val copy = alice.messenger.forward(main, ForwardRoomMessage(clientRequestId = "f-1", sourceMessageId = first.id))
            assertEquals("alice", copy.forwardedFrom?.authorName)
            assertEquals(setOf(room, main), alice.messenger.searchMessages("hike", null, null).messages.map { it.room.id }.toSet())
            assertEquals(listOf(first.id), alice.messenger.searchMessages("hike", room, null).messages.map { it.message.id })

            alice.messenger.clearHistory(room, ClearRoomHistory(forEveryone = false))
            assertEquals(emptyList(), alice.messenger.room(room).messages)
            assertEquals(2, bob.messenger.room(room).messages.size)
        }
    }

    @Test
    fun `a thread reply, a small file and a large file sent in parts are read back from the room`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bobId = Client(server.origin).apply { signIn("bob@example.test", mails) }.let { alice.messenger.people("bob").people.single().id }
            val room = alice.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = listOf(bobId), title = "Trip")).room.id
            val root = alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-1", text = "Packing list")).message
            alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-2", text = "Tent", threadRootId = root.id))
            assertEquals(listOf("Tent"), alice.messenger.thread(room, root.id).messages.map { it.text })
            assertEquals(true, alice.messenger.markers(room, listOf(root.id)).messages.single().hasReplies)

            val small = alice.messenger.upload(room, "a-1", MultipartForm.FilePart("file", "list.txt", "text/plain", "socks".toByteArray()), null)
            val content = ByteArray(17 * 1024 * 1024) { (it % 251).toByte() }
            val file = File.createTempFile("large", ".bin").apply { deleteOnExit(); writeBytes(content) }
            val session = SessionUpload(alice.messenger, Sleeper { }, alice.logger)
                .run(SessionJob(file, "large.bin", "application/octet-stream", UploadSessionRoomTarget(roomId = room), "a-2")) { }
            assertEquals(3, session.parts)
            val large = alice.messenger.artifactFromUpload(room, CreateArtifactFromUpload("a-2", session.id))
            alice.messenger.send(room, SendRoomMessage(attachmentIds = listOf(small.id, large.id), clientRequestId = "m-3", text = "Files"))

            assertEquals(setOf("list.txt", "large.bin"), alice.messenger.materials(room).materials.map { it.name }.toSet())
            assertTrue(content.contentEquals(alice.messenger.artifactContent(room, large.id, download = true).body))
            assertEquals("socks", alice.messenger.artifactContent(room, small.id, download = false).body.decodeToString())
        }
    }

    /** One signed-in app's network side, joined as the program joins it. */
    internal class Client(origin: String) {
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
