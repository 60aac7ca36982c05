package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.MailDisconnectRequest
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.SettingChoice
import life.lifeos.core.contracts.SettingChoiceRequest
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.feature.connectorartifact.gmail.GmailMailboxes
import life.lifeos.feature.emailartifact.EmailDraftServices
import life.lifeos.feature.emailartifact.EmailDraftTemplateRun
import life.lifeos.feature.mail.MailApi
import life.lifeos.feature.mail.ThreadQuery
import life.lifeos.feature.settingartifact.RemoteSettingDecisionApi
import life.lifeos.feature.skills.SkillsApi
import life.lifeos.feature.tasks.TaskScope
import life.lifeos.feature.tasks.TasksApi
import life.lifeos.feature.tasks.rules.TaskStopRule
import org.junit.jupiter.api.Test

/** What the stand-in agent proposes or drafts in its answers, decided through the program's own classes. */
class ProposalsJobTest {
    @Test
    fun `a task the agent sets up is named by its card, a proposed one is approved into a run and undone, another declined, and a stale decision is refused`() = runBlocking {
        withAlice { alice, room ->
            val cards = RemoteSettingDecisionApi(alice.api)
            val milk = cards.view(room, answered(alice, room, "task Buy milk").single().id)
            assertEquals(SettingState.Edit, milk.state)
            // The card names the task's run, which the task surface reads: its request, and a Stop while it runs.
            val task = TasksApi(alice.api).task(TaskScope(room, (milk.proposal!!["executionId"] as JsonPrimitive).content))
            assertEquals("Buy milk", task.request.text)
            assertTrue(TaskStopRule.canStop(task.execution))
            val plan = answered(alice, room, "setting task; request=Plan my week").single()
            val proposed = cards.view(room, plan.id)
            assertEquals(SettingState.Proposal, proposed.state)
            val applied = cards.decide(room, plan.id, SettingChoiceRequest("d-1", SettingChoice.Apply, proposed.revision))
            assertEquals(SettingState.Applied, applied.state)
            assertTrue((applied.proposal!!["executionId"] as JsonPrimitive).content.isNotEmpty())
            assertTrue(alice.messenger.room(room).messages.any { it.text == "Plan my week" && it.role == RoomMessageRole.User })
            // Undoing the applied task while its run is still queued stops it.
            assertEquals(SettingState.Undone, cards.decide(room, plan.id, SettingChoiceRequest("d-4", SettingChoice.Undo, applied.revision)).state)
            val stale = assertFailsWith<ApiError.Failure> { cards.decide(room, plan.id, SettingChoiceRequest("d-2", SettingChoice.Decline, proposed.revision)) }
            assertEquals("setting_revision_conflict", stale.failure.code)
            val dentist = answered(alice, room, "setting task; request=Book a dentist").single()
            assertEquals(SettingState.Declined, cards.decide(room, dentist.id, SettingChoiceRequest("d-3", SettingChoice.Decline, "1")).state)
        }
    }

    @Test
    fun `a skill the agent proposes waits in the catalogue until approved, and a known one gets its card`() = runBlocking {
        withAlice { alice, room ->
            assertTrue(answered(alice, room, "skill Translate; Translates messages").isEmpty())
            val skills = SkillsApi(alice.api)
            val proposal = skills.catalog(room).pending.single()
            assertEquals("Translate", proposal.name)
            val approve = CreateNativeChatCommand(
                arguments = mapOf("expectedRevision" to JsonPrimitive(skills.catalog(room).mutationRevision), "proposalId" to JsonPrimitive(proposal.id)),
                catalogRevision = (skills.context(room).commands as NativeChatCommandCatalogStateReady).revision,
                clientRequestId = "p-1", commandId = "skills.proposal.approve",
            )
            assertEquals(TaskProposalStatus.Completed, skills.run(room, approve).status)
            assertTrue(skills.catalog(room).pending.isEmpty())
            val card = answered(alice, room, "skill translate").single()
            assertEquals("translate", (RemoteSettingDecisionApi(alice.api).view(room, card.id).proposal!!["skillId"] as JsonPrimitive).content)
        }
    }

    @Test
    fun `a draft the agent writes is sent once from its card's button, and a mail link to a mailbox gone needs attention`() = runBlocking {
        withAlice { alice, room ->
            val draft = answered(alice, room, "email bob@example.test; Lunch; See you at noon").single()
            val send = draft.ui!!.tree!!.nodes.single { it.type == "Button" }.action!!.single() as UiActionCustom
            val services = object : EmailDraftServices {
                override val api = alice.api
                override val logger = alice.logger
                override val sends = CoroutineScope(Dispatchers.IO)
                override val toasts = ToastCenter()
                override val localizer = Localizer(CatalogLocale.En)
            }
            val mail = MailApi(alice.api)
            val box = mail.status().accounts.single().id
            val sent = ThreadQuery(label = "SENT")
            repeat(2) {
                val run = EmailDraftTemplateRun(draft.id, services)
                run.run("send", send, emptyMap())
                withTimeout(5.seconds) { while (run.busy != null) delay(50) }
            }
            val letter = mail.thread(box, mail.threads(box, sent).threads.single().id).messages.single()
            assertEquals("<p>See you at noon</p>", letter.html)
            assertNull(mail.threads(box, ThreadQuery(label = "DRAFT")).threads.singleOrNull())

            val card = answered(alice, room, "connector gmail").single()
            assertEquals("application/vnd.lifeos.connector+json", card.mime)
            GmailMailboxes(alice.api).assign(box, ConnectorScopeSet.Read)
            val consequences = mail.disconnectConsequences(box, "x-1")
            mail.disconnect(box, MailDisconnectRequest("x-1", consequences.confirmation))
            assertEquals(ConnectorState.NeedsAttention, ConnectorsApi(alice.api).catalog().connectors.single { it.serviceId == "gmail" }.state)
        }
    }

    private suspend fun withAlice(job: suspend (MessengerJobTest.Client, String) -> Unit) {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            job(alice, alice.messenger.mainRoom().room.id)
        }
    }

    /** Sends [text] to the main room's agent and waits for the answer, with the files it carries. */
    private suspend fun answered(client: MessengerJobTest.Client, room: String, text: String): List<RoomArtifact> {
        val run = client.messenger.send(room, SendRoomMessage(clientRequestId = text, text = text)).execution!!.id
        return withTimeout(15.seconds) {
            var answer = client.messenger.room(room).messages.firstOrNull { it.executionId == run && it.role == RoomMessageRole.Assistant }
            while (answer == null) {
                delay(100)
                answer = client.messenger.room(room).messages.firstOrNull { it.executionId == run && it.role == RoomMessageRole.Assistant }
            }
            answer.artifacts.orEmpty()
        }
    }
}
