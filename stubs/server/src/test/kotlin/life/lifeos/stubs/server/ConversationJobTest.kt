package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.AgentDraftReference
import life.lifeos.core.contracts.AgentDraftState
import life.lifeos.core.contracts.AgentDraftStateCreated
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.CreateAgentInput
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.ExecutionInputChoice
import life.lifeos.core.contracts.MaterialLibraryFilter
import life.lifeos.core.contracts.MessageSteerState
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.MultipartForm.FilePart
import life.lifeos.core.sync.materialLibrary
import life.lifeos.feature.conversation.agentdraft.AgentDraftApi
import life.lifeos.feature.conversation.model.QueueApi
import org.junit.jupiter.api.Test

/** The conversation's queue, agent drafts, material library through the program's own classes, against the local server. */
class ConversationJobTest {
    private val mails = LinkedBlockingQueue<String>()

    @Test
    fun `messages sent while the agent works wait in order, are reordered, and one is steered into the run at work`() = runBlocking {
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val queue = QueueApi(alice.api)
            val busy = assertNotNull(alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-1", text = "Please approve the trip")).execution)
            val request = withTimeout(10.seconds) {
                while (alice.messenger.room(room).execution?.inputRequest?.status != RoomExecutionInputRequestStatus.Pending) delay(100)
                alice.messenger.room(room).execution!!.inputRequest!!
            }
            val first = alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-2", text = "Book the train")).message
            val second = alice.messenger.send(room, SendRoomMessage(clientRequestId = "m-3", text = "Pack the tent")).message
            assertEquals(busy.id, alice.messenger.room(room).execution?.id)

            assertEquals(listOf(second.id, first.id), queue.reorder(room, listOf(second.id, first.id)).items.map { it.messageId })
            val unknown = assertFailsWith<ApiError.Failure> { queue.reorder(room, listOf(busy.messageId)) }
            assertEquals("message_not_queued", unknown.failure.code)

            assertEquals(MessageSteerState.Delivering, queue.steer(first.id).message.steer?.state)
            alice.messenger.answerInput(busy.id, AnswerExecutionInput(choice = ExecutionInputChoice.Once, requestId = request.id))
            suspend fun answers(count: Int): List<RoomMessage> = withTimeout(20.seconds) {
                var answers = emptyList<RoomMessage>()
                while (answers.size < count) {
                    delay(100)
                    answers = alice.messenger.room(room).messages.filter { it.role == RoomMessageRole.Assistant }
                }
                answers
            }
            assertTrue("as you added, “Book the train”" in answers(1).single().text)
            assertEquals(MessageSteerState.Applied, alice.messenger.room(room).messages.single { it.id == first.id }.steer?.state)
            assertTrue("Pack the tent" in answers(2).last().text)
        }
    }

    @Test
    fun `an agent draft is proposed, made into an agent, and a newer draft supersedes the older one`() = runBlocking {
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val drafts = AgentDraftApi(alice.api)
            suspend fun draft(request: String): AgentDraftReference = withTimeout(10.seconds) {
                alice.messenger.send(room, SendRoomMessage(clientRequestId = request, text = "agent Hike planner; Plans weekend hikes; Every Friday; $request"))
                var artifact = null as life.lifeos.core.contracts.RoomArtifact?
                while (artifact == null) {
                    delay(100)
                    artifact = alice.messenger.room(room).messages.lastOrNull { it.role == RoomMessageRole.Assistant && request in it.text }?.artifacts?.single()
                }
                assertEquals("agent-draft.json", artifact.name)
                AgentDraftReference(artifact.id, room).also { assertEquals(AgentDraftState.Proposed, drafts.state(it)) }
            }

            val older = draft("You plan hikes")
            val sha = alice.messenger.materials(room).materials.single { it.id == older.artifactId }.sha256
            val agent = drafts.create(CreateAgentInput(clientRequestId = "agent-draft-$sha", draft = older, name = "Hike planner", prompt = "You plan hikes"))
            assertEquals(AgentDraftStateCreated(agent.id, agent.roomId), drafts.state(older))

            val middle = draft("You plan long hikes")
            val newest = draft("You plan short hikes")
            assertEquals(AgentDraftState.Superseded, drafts.state(middle))
            assertEquals(AgentDraftState.Proposed, drafts.state(newest))
            val missing = assertFailsWith<ApiError.Failure> { drafts.state(AgentDraftReference("nothing", room)) }
            assertEquals("artifact_not_found", missing.failure.code)
        }
    }

    @Test
    fun `the material library lists the files of all rooms by facet and name, a page at a time`() = runBlocking {
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bobId = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }.let { alice.messenger.people("bob").people.single().id }
            val direct = alice.messenger.createRoom(CreateRoomInputDirect(clientRequestId = "d-1", personId = bobId)).room.id
            val group = alice.messenger.createRoom(CreateRoomInputGroup(clientRequestId = "g-1", personIds = listOf(bobId), title = "Trip")).room.id
            for ((room, file) in listOf(direct to FilePart("file", "list.txt", "text/plain", "socks".toByteArray()), group to FilePart("file", "map.png", "image/png", byteArrayOf(1)))) {
                val artifact = alice.messenger.upload(room, file.fileName, file, null)
                alice.messenger.send(room, SendRoomMessage(attachmentIds = listOf(artifact.id), clientRequestId = file.fileName, text = ""))
            }

            suspend fun names(search: String, filter: MaterialLibraryFilter) =
                alice.messenger.materialLibrary(search, filter).items.map { it.material.name to it.roomId }
            assertEquals(listOf("map.png" to group, "list.txt" to direct), names("", MaterialLibraryFilter.All))
            assertEquals(listOf("map.png" to group), names("", MaterialLibraryFilter.Media))
            assertEquals(listOf("list.txt" to direct), names("LIST", MaterialLibraryFilter.Documents))
            assertEquals(emptyList(), names("", MaterialLibraryFilter.Results))
            val unknown = assertFailsWith<ApiError.Failure> { names("", MaterialLibraryFilter.Unknown("old")) }
            assertEquals("material_filter_invalid", unknown.failure.code)
        }
    }
}
