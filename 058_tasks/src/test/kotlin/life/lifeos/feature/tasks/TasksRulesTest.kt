/*
 * Checks the tasks feature's board, task panel, new-task launcher, chat cards and pure rules. They
 * run against an in-memory ApiClient that keeps tasks in a mutable list, so a dismissal or stop
 * changes what the next board or task read returns. Services assembles the feature's ports from
 * real core services over that client. Opened records every route the feature navigates to, so the
 * tests can assert on navigation. The last two tests call the board and proposal rules directly,
 * with no model.
 */
package life.lifeos.feature.tasks

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.CreateTaskProposal
import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.contracts.ExecutionBoardPage
import life.lifeos.core.contracts.ExecutionBoardRoomKind
import life.lifeos.core.contracts.ExecutionBoardTotal
import life.lifeos.core.contracts.ExecutionOutcomeDismissal
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.ExecutionStepState
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomExecutionStep
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.RoomTask
import life.lifeos.core.contracts.TaskArtifact
import life.lifeos.core.contracts.TaskProposal
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.TaskViewBlock
import life.lifeos.core.featurekit.TaskViewFocus
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.feature.tasks.artifact.TaskArtifactFace
import life.lifeos.feature.tasks.artifact.TaskSettingSurface
import life.lifeos.feature.tasks.artifact.TaskTemplateRun
import life.lifeos.feature.tasks.board.NewTaskLauncher
import life.lifeos.feature.tasks.board.TasksModel
import life.lifeos.feature.tasks.board.taskMeta
import life.lifeos.feature.tasks.panel.TaskPanelModel
import life.lifeos.feature.tasks.proposal.StoredProposalJournal
import life.lifeos.feature.tasks.rules.BoardCriteria
import life.lifeos.feature.tasks.rules.BoardSearch
import life.lifeos.feature.tasks.rules.LaneCount
import life.lifeos.feature.tasks.rules.LanePage
import life.lifeos.feature.tasks.rules.ProposalFailure
import life.lifeos.feature.tasks.rules.ProposalPanel
import life.lifeos.feature.tasks.rules.ProposalRefused
import life.lifeos.feature.tasks.rules.ProposalRules
import life.lifeos.feature.tasks.rules.TaskFilters
import life.lifeos.feature.tasks.rules.TaskLane

class TasksRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * No dispatcher is given, so coroutines launched in this scope run on Dispatchers.Default.
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private val defaults = AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") }
    private val localizer = Localizer(CatalogLocale.En)

    @AfterTest
    fun end() = scope.cancel()

    /**
     * status and dismissed are mutable so that a stop or a dismissal through the API shows on
     * later reads.
     */
    private class Task(val id: String, var status: ExecutionStatus, var dismissed: Boolean = false)

    /** The program's server as far as the tasks reach it: what one call changes, the next reads. */
    private inner class Server : ApiClient {
        // The list is read back and filtered on every board query.
        val tasks = mutableListOf<Task>()
        // Every board query's name-to-value pairs, in call order, for asserting on what was sent.
        val boardQueries = mutableListOf<Map<String, String?>>()
        // Decoded bodies of every proposal create call.
        val proposals = mutableListOf<CreateTaskProposal>()
        // The last proposal made; the proposals GET returns it and task reads embed it.
        var answer: TaskProposal? = null
        // Becomes the main room's canRunAgent, so the launcher's refusal can be tested.
        var agentRuns = true

        // Ids are the status's raw value and an index, e.g. add(2, Completed) gives "completed-0"
        // and "completed-1".
        fun add(count: Int, status: ExecutionStatus) = repeat(count) { tasks += Task("${status.raw}-$it", status) }

        fun card(task: Task) = ExecutionBoardCard(
            createdAt = "2030-01-01T10:00:00Z", executionId = task.id, hasResult = false, materialCount = 0.0,
            requestText = "Do ${task.id}", roomId = "r1", roomTitle = "Home", status = task.status,
            roomKind = ExecutionBoardRoomKind.Personal,
        )

        // An unknown id fails as the API would, with code unknown_task, no retry and 404; the
        // panel and dismissal tests rely on this.
        fun task(id: String): Task = tasks.firstOrNull { it.id == id }
            ?: throw ApiError.Failure(ApiFailure("unknown_task", emptyMap(), FailureRetry.Never, 404))

        fun execution(task: Task) = RoomExecution(id = task.id, messageId = "m-${task.id}", startedAt = "2030-01-01T10:00:00Z", status = task.status, canStop = true)

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            val id = endpoint.path.removePrefix("/rooms/r1/tasks/").substringBefore('/')
            return when {
                // The server keeps tasks whose status is in the comma list and, when settled is
                // sent, whose dismissed flag equals it. It then pages by numeric offset: with 31
                // queued tasks and limit 30, it returns 0 to 30 with nextBefore "30", then 30 to
                // 31 with no cursor.
                call == "GET /tasks" -> {
                    val query = endpoint.query.associate { it.name to it.value }
                    boardQueries += query
                    val statuses = query.getValue("status")!!.split(',')
                    val settled = query["settled"]?.toBooleanStrict()
                    val lane = tasks.filter { it.status.raw in statuses && (settled == null || it.dismissed == settled) }
                    val from = query["before"]?.toInt() ?: 0
                    val to = minOf(lane.size, from + query.getValue("limit")!!.toInt())
                    ExecutionBoardPage(nextBefore = to.takeIf { it < lane.size }?.toString(), tasks = lane.subList(from, to).map(::card))
                }
                // Marking the task dismissed drops it from every later settled=false lane.
                call.endsWith("/dismissal") -> task(id).let {
                    it.dismissed = true
                    ExecutionOutcomeDismissal("2030-01-01T11:00:00Z", it.id, "r1")
                }
                // Segment 2 of "/executions/{id}/..." is the execution id. The stop leaves the
                // task Stopping, not Cancelled.
                call.startsWith("POST /executions/") -> task(endpoint.path.split('/')[2]).let {
                    it.status = ExecutionStatus.Stopping
                    execution(it)
                }
                // The JSON body is decoded with the contract serializer. The proposal always comes
                // back Completed and echoes the instruction after "Plan: ".
                call.startsWith("POST") && call.endsWith("/proposals") -> {
                    val attempt = contractJson.decodeFromString(CreateTaskProposal.serializer(), String((endpoint.body as RequestBody.Json).bytes))
                    proposals += attempt
                    TaskProposal(attempt.clientRequestId, id = "p1", status = TaskProposalStatus.Completed, text = "Plan: ${attempt.instruction}").also { answer = it }
                }
                // The value is null until a proposal has been created.
                call.startsWith("GET") && call.endsWith("/proposals") -> answer
                // The task comes with its execution, a request message "Do <id>", and the current
                // proposal answer.
                call.startsWith("GET /rooms/r1/tasks/") -> task(id).let {
                    RoomTask(
                        canPropose = true, discussionRootId = "m-$id", execution = execution(it), proposal = answer,
                        request = RoomMessage(
                            author = RoomMessageAuthor("Me", isSelf = true, kind = RoomMessageAuthorKind.Person),
                            createdAt = "2030-01-01T10:00:00Z", id = "m-$id", role = RoomMessageRole.User, sequence = "1", text = "Do $id",
                        ),
                        room = room(),
                    )
                }
                // Only the main room's purpose and agent flag matter to the launcher.
                call == "POST /main-room" -> MainRoomSnapshot(
                    executions = emptyList(), members = emptyList(), messages = emptyList(), reactionCursor = "",
                    room = room().copy(purpose = RoomInfoPurpose.Main, canRunAgent = agentRuns), viewerPersonId = "p1",
                )
                else -> error("unexpected $call")
            } as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    private fun room() = RoomInfo(avatar = RoomAvatarPresentation.Lifeos, id = "r1", kind = RoomInfoKind.Direct, purpose = RoomInfoPurpose.Direct, title = "Home", canRunAgent = true)

    /**
     * The navigator records each route shown; a message jump is recorded as a ConversationRoute,
     * and primaryRoute is the most recent route.
     */
    private class Opened : Navigator {
        val routes = mutableListOf<Route>()
        override fun show(route: Route, presentation: RoutePresentation) { routes += route }
        override fun showMessage(messageId: String, roomId: String) { routes += ConversationRoute(roomId, messageId) }
        override fun back() = Unit
        override fun backToRoot() = Unit
        override fun dismissPresented() = Unit
        override val primaryRoute: Route? get() = routes.lastOrNull()
    }

    /** The tasks' ports, made of the program's own core services over [server]. */
    private inner class Services(server: Server) : TasksServices {
        /**
         * The test reads this toast center to see whether a refusal was toasted.
         */
        val toasts = ToastCenter()
        override val api = TasksApi(server)
        override val messenger = MessengerApi(server)
        override val reporter = TasksReporter(log, toasts) { localizer }
        override val hub = SyncHub()
        /**
         * The sleeper really waits, through coroutine delay.
         */
        override val sleeper = Sleeper { delay(it) }
        override val navigator = Opened()
        override val drafts = ComposerDrafts(defaults)
        override val intents = IntentLedger(defaults)
        override val localizer = this@TasksRulesTest.localizer
        override val aiConsent = object : AiConsentGate {
            override val granted = true
            override suspend fun ensure() = true
        }
        override val alerts = AlertCenter(scope, sleeper, log)
        override val views = emptyList<TaskViewBlock>()
        override val viewFocus = TaskViewFocus { navigator }
        /**
         * Each task scope gets its own journal in the shared defaults, so a test can open a second
         * journal on the same scope to read what the panel saved.
         */
        override fun proposalJournal(scope: TaskScope) = StoredProposalJournal(defaults, scope, log)
        override fun workScope() = scope
    }

    @Test
    fun `the board reads each lane by its statuses, narrows to one lane and pages a lane on demand`() = runBlocking {
        val server = Server()
        server.add(1, ExecutionStatus.Running)
        server.add(1, ExecutionStatus.Failed)
        server.add(31, ExecutionStatus.Queued)
        server.add(2, ExecutionStatus.Completed)
        // The second completed task is already dismissed, so the Done lane must leave it out.
        server.tasks.last().dismissed = true
        val model = TasksModel(Services(server), scope)
        model.reload()
        val state = model.state.value
        assertEquals(TasksModel.Phase.Ready, state.phase)
        assertEquals(listOf("running-0"), state.pages.getValue(TaskLane.Work).cards.map { it.executionId })
        assertEquals(listOf("failed-0"), state.pages.getValue(TaskLane.Attention).cards.map { it.executionId })
        assertEquals(listOf("completed-0"), state.pages.getValue(TaskLane.Done).cards.map { it.executionId }, "a dismissed task leaves the board")
        // The 31 queued tasks do not fit the first page of 30, and the lane's count shows "30+".
        assertEquals("30+", state.lanes.single { it.lane == TaskLane.Queue }.count.label)
        // The Done lane's query asks only for outcomes not yet settled.
        assertEquals("false", server.boardQueries.first { it["status"] == "completed" }["settled"])

        // loadMore continues from cursor "30" and takes the last card, which ends the lane.
        model.loadMore(TaskLane.Queue)
        assertEquals(31, model.state.value.pages.getValue(TaskLane.Queue).cards.size)
        assertFalse(model.state.value.pages.getValue(TaskLane.Queue).hasMore)

        // Narrowing to one lane counts as one applied criterion.
        model.choose(TaskLane.Attention)
        assertEquals(listOf(TaskLane.Attention), model.state.value.visibleLanes)
        assertEquals(1, model.state.value.appliedCount)
        // The two filters become origin and hasMaterials in the query and raise the applied count
        // to 3, with the lane choice.
        model.apply(TaskFilters(origins = setOf(ExecutionBoardRoomKind.Personal), hasMaterials = true))
        assertEquals("personal", server.boardQueries.last()["origin"])
        assertEquals("true", server.boardQueries.last()["hasMaterials"])
        assertEquals(3, model.state.value.appliedCount)
        // reset clears the lane choice and the filters together.
        model.reset()
        assertEquals(0, model.state.value.appliedCount)
        assertEquals(TaskLane.entries, model.state.value.visibleLanes)
    }

    @Test
    fun `dismissing a finished task settles it off the board, and a refused dismissal keeps the board`() = runBlocking {
        val server = Server()
        server.add(2, ExecutionStatus.Completed)
        val services = Services(server)
        val model = TasksModel(services, scope)
        model.reload()
        val (first, second) = model.state.value.pages.getValue(TaskLane.Done).cards
        // A dismissal that succeeds removes the card from the lane's page.
        model.dismiss(first)
        assertEquals(listOf(second), model.state.value.pages.getValue(TaskLane.Done).cards)

        // With the list empty, the next dismissal fails with unknown_task; the card stays and the
        // failure shows as a toast.
        server.tasks.clear()
        model.dismiss(second)
        assertEquals(listOf(second), model.state.value.pages.getValue(TaskLane.Done).cards)
        assertTrue(services.toasts.current != null, "the refusal is toasted")
        assertTrue(TaskLane.Done.dismissible && !TaskLane.Work.dismissible)

        // Opening a card navigates to its task route, and that is the first route recorded.
        model.open(second)
        assertEquals(TaskRoute("r1", second.executionId), services.navigator.routes.single())
    }

    @Test
    fun `a new task opens the main chat, or says why the agent cannot take it`() = runBlocking {
        val server = Server()
        val services = Services(server)
        val launcher = NewTaskLauncher(services)
        // The launcher opens the main room's conversation when the agent can run there.
        launcher.open()
        assertEquals(ConversationRoute("r1"), services.navigator.routes.single())

        server.agentRuns = false
        // With the agent unable to run, the launcher sets a failure and records no new route.
        launcher.open()
        assertEquals(StringKeys.tasksCreateNoAgent, launcher.state.value.failure)
        assertEquals(1, services.navigator.routes.size)
        launcher.dismissFailure()
        assertNull(launcher.state.value.failure)
    }

    @Test
    fun `the panel loads its task, stops it once, and shows a task that is gone as a failure`() = runBlocking {
        val server = Server()
        server.add(1, ExecutionStatus.Running)
        // The panel is bound to one room and execution.
        val panel = TaskPanelModel(TaskRoute("r1", "running-0"), Services(server), scope)
        panel.reload()
        assertEquals("Do running-0", panel.state.value.task?.request?.text)
        assertTrue(panel.state.value.canStop)
        assertTrue(panel.state.value.discussion != null)

        // The stop reaches the server's executions route, and the panel then shows stopping with
        // the stop action gone.
        panel.requestStop()
        assertEquals(ExecutionStatus.Stopping, server.tasks.single().status)
        assertTrue(panel.state.value.stopping)
        assertFalse(panel.state.value.canStop)

        // Reloading after the task vanished clears the task and exposes the server's failure code.
        server.tasks.clear()
        panel.reload()
        assertNull(panel.state.value.task)
        assertEquals("unknown_task", panel.state.value.failure?.code)
    }

    @Test
    fun `asking the agent about a task sends the instruction once and shows its answer`() = runBlocking {
        val server = Server()
        server.add(1, ExecutionStatus.Running)
        val panel = TaskPanelModel(TaskRoute("r1", "running-0"), Services(server), scope)
        panel.reload()
        val proposal = panel.proposal
        // A whitespace-only instruction is refused before any request is made.
        proposal.edit("   ")
        proposal.submit()
        assertTrue(server.proposals.isEmpty(), "a blank instruction is not sent")

        // The instruction is trimmed and sent once. The completed answer is shown, the field is
        // cleared, and the saved attempt is removed from the journal.
        proposal.edit("  Split it in two  ")
        proposal.submit()
        assertEquals("Split it in two", server.proposals.single().instruction)
        assertEquals("Plan: Split it in two", proposal.state.value.proposal?.text)
        assertEquals("", proposal.state.value.instruction)
        assertNull(StoredProposalJournal(defaults, panel.scope, log).read(), "a completed answer releases the saved attempt")
        assertTrue(proposal.state.value.panel.showsStartNew)
        // After a completed answer, startNew is accepted and prefills the field.
        assertTrue(proposal.startNew("again"))
        assertEquals("again", proposal.state.value.instruction)
    }

    @Test
    fun `the task card in a chat shows its status and opens its task, and the stop card stops it`() = runBlocking {
        // A blank room title and steps with one Done and one Active are the cases the card face
        // handles.
        val artifact = TaskArtifact(
            title = "Book flights", roomId = "r1", executionId = "running-0", roomTitle = " ", status = ExecutionStatus.Running,
            steps = listOf(RoomExecutionStep(id = "s1", state = ExecutionStepState.Done), RoomExecutionStep(id = "s2", state = ExecutionStepState.Active)),
        )
        // The face counts done steps, is active while any step is active, and turns a blank room
        // title into null.
        val face = assertIs<TaskArtifactFace>(TaskArtifactFace.of(artifact))
        assertEquals(TaskRoute("r1", "running-0"), face.route)
        assertEquals(1, face.done)
        assertTrue(face.active)
        assertNull(face.roomTitle)
        // A blank title gives no face at all; an empty execution id gives a face with no route.
        assertNull(TaskArtifactFace.of(artifact.copy(title = " ")))
        assertNull(TaskArtifactFace.of(artifact.copy(executionId = ""))?.route)

        val opened = mutableListOf<TaskRoute>()
        val run = TaskTemplateRun(opened::add, log)
        // OpenTask without an executionId opens nothing; with both ids it opens that task's route.
        run.run("n", UiActionCustom(name = "OpenTask", params = mapOf("roomId" to JsonPrimitive("r1"))), emptyMap())
        run.run("n", UiActionCustom(name = "OpenTask", params = mapOf("roomId" to JsonPrimitive("r1"), "executionId" to JsonPrimitive("e1"))), emptyMap())
        assertEquals(listOf(TaskRoute("r1", "e1")), opened)

        val server = Server()
        server.add(1, ExecutionStatus.Running)
        val surface = TaskSettingSurface(Services(server))
        val card = SettingCard("r1", mapOf("executionId" to JsonPrimitive("running-0")), localizer)
        // A running task yields status, chat and stop lines, and only the last line is an action.
        val lines = surface.lines(card, surface.read(card))
        assertEquals(listOf("status", "chat", "stop"), lines.map { it.key })
        assertIs<SettingLineSpec.Action>(lines.last())
        // Performing "stop" goes through the same executions route and leaves the task Stopping.
        surface.perform(card, "stop")
        assertEquals(ExecutionStatus.Stopping, server.tasks.single().status)
        assertEquals(TaskRoute("r1", "running-0"), surface.route(card))
    }

    @Test
    fun `board rules - queries, search terms, counts, merging and meta lines`() {
        // The parameters come in a fixed order: cursor, status, settled, search, reply filter,
        // limit.
        val query = BoardQuery(TaskLane.Done, BoardCriteria("report", TaskFilters(awaitingReply = true)), limit = 30, before = "c1")
        assertEquals(
            listOf("before" to "c1", "status" to "completed", "settled" to "false", "q" to "report", "replyRequired" to "true", "limit" to "30"),
            query.items.map { it.name to it.value },
        )
        // A lane with no settled flag and empty criteria sends only status and limit.
        assertEquals(listOf("status", "limit"), BoardQuery(TaskLane.Work, BoardCriteria(), 10).items.map { it.name })
        // A term of one character after trimming becomes empty, while "ab" survives, trimmed.
        assertEquals("", BoardSearch.term(" a "))
        assertEquals("ab", BoardSearch.term("  ab "))
        // Search text is cut to 200 characters.
        assertEquals(200, BoardSearch.limited("x".repeat(300)).length)
        // A capped total gets a trailing plus, and an empty page counts as "0".
        assertEquals("120+", LaneCount.of(LanePage(total = ExecutionBoardTotal(capped = true, count = 120))).label)
        assertEquals("0", LaneCount.of(LanePage()).label)

        val server = Server()
        server.add(1, ExecutionStatus.Queued)
        val old = server.card(server.tasks.single())
        // An appended card with the same execution id replaces the old one, and the newer page's
        // cursor wins.
        val page = LanePage(listOf(old)).appending(LanePage(listOf(old.copy(requestText = "new")), nextBefore = "c2"))
        assertEquals(listOf("new"), page.cards.map { it.requestText })
        assertEquals("c2", page.nextBefore)
        // Sort order alone is not counted as an applied filter.
        assertEquals(0, TaskFilters(sort = life.lifeos.core.contracts.ExecutionBoardSort.Newest).applied)

        // The meta line joins status and room with " · ". A material count of 2.9 shows as "2
        // materials", so the fraction is dropped.
        assertEquals("Running · Home", localizer.taskMeta(old.copy(status = ExecutionStatus.Running)))
        assertEquals("Running · Home · 2 materials", localizer.taskMeta(old.copy(status = ExecutionStatus.Running, materialCount = 2.9)))
    }

    @Test
    fun `proposal rules - a saved attempt is resent with its key, and a new one waits for the last to finish`() {
        val journal = StoredProposalJournal(defaults, TaskScope("r1", "e9"), log)
        // The attempt is trimmed and saved with the key from the supplier before it is returned.
        val first = ProposalRules.attempt(journal, " Why late? ", reuse = false) { "k1" }
        assertEquals(CreateTaskProposal("k1", "Why late?"), journal.read())
        // While an attempt is saved, a fresh attempt is refused with CheckSaved instead of
        // replacing it.
        assertEquals(ProposalFailure.CheckSaved, assertIs<ProposalRefused>(runCatching { ProposalRules.attempt(journal, "other", false) { "k2" } }.exceptionOrNull()).failure)
        // With reuse set, the saved attempt comes back unchanged; the new text and key "k3" are
        // ignored.
        assertEquals(first, ProposalRules.attempt(journal, "ignored", reuse = true) { "k3" })

        val running = TaskProposal("k1", id = "p1", status = TaskProposalStatus.Running)
        // A new proposal is refused while the last one is still running, and recovery falls back
        // to the running proposal's key.
        assertEquals(ProposalFailure.NotFinished, assertIs<ProposalRefused>(runCatching { ProposalRules.prepareNew(journal, running) }.exceptionOrNull()).failure)
        assertEquals("k1", ProposalRules.recoveryKey(null, running))
        // Once the last proposal is completed, prepareNew clears the journal, after which a reuse
        // fails with MissingSaved.
        ProposalRules.prepareNew(journal, running.copy(status = TaskProposalStatus.Completed))
        assertNull(journal.read())
        assertEquals(ProposalFailure.MissingSaved, assertIs<ProposalRefused>(runCatching { ProposalRules.attempt(journal, "x", true) { "k4" } }.exceptionOrNull()).failure)

        // A failed proposal brings back the form. A running one with an error shows recovery.
        // Without canPropose the panel is hidden.
        val failed = ProposalPanel.of(canPropose = true, running.copy(status = TaskProposalStatus.Failed), hasError = false)
        assertTrue(failed.showsForm && !failed.showsStatus && !failed.showsStartNew)
        val pending = ProposalPanel.of(canPropose = true, running, hasError = true)
        assertTrue(pending.showsRecovery && !pending.showsForm)
        assertFalse(ProposalPanel.of(canPropose = false, null, hasError = false).visible)
    }
}
