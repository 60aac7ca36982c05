// Local stand-in for the program's task board (the server can't be had here): a task is a run of
// the stand-in agent in one of the viewer's rooms, so the board, the task panel and its follow-up
// proposals read the messenger's own rooms and runs. A proposal is an instruction sent on to the
// task's room, where it starts a run of its own; its status is that run's.
// Scenarios are schedules of the stand-in agent: a message to an agent room that starts with
// "every day|weekday|weekend|monday…sunday at H:MM" makes one, whose prompt is the rest of the
// message. When due (or run now), a scenario sends its prompt to its room as its owner, which starts
// a run of the agent there; those runs are its history.
// The agent's setting cards (a `setting` file in its answer): "task <request>" sets up a task (the
// request is sent on to the room, where it starts a run) and its card names that run; a proposed
// task card (Settings.kt's "setting task; request=…") is approved into such a run, which undoing
// the card stops, or declined; "scenario" is the card of the room's newest scenario. "progress"
// answers with the card of the room's last task before it. A card's state and revision live here once it is first read.
package life.lifeos.stubs.server

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import life.lifeos.core.contracts.DeleteScheduleResponse
import life.lifeos.core.contracts.ListSchedulesResponse
import life.lifeos.core.contracts.RunScheduleRequest
import life.lifeos.core.contracts.ScheduleCadenceCron
import life.lifeos.core.contracts.ScheduleDelivery
import life.lifeos.core.contracts.ScheduleMutationResponse
import life.lifeos.core.contracts.ScheduleRunOutcome
import life.lifeos.core.contracts.ScheduleRunPage
import life.lifeos.core.contracts.ScheduleRunReceipt
import life.lifeos.core.contracts.ScheduleRunStatus
import life.lifeos.core.contracts.ScheduleRunView
import life.lifeos.core.contracts.ScheduleView
import life.lifeos.core.contracts.UpdateScheduleRequest
import life.lifeos.core.contracts.CreateTaskProposal
import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.contracts.ExecutionBoardPage
import life.lifeos.core.contracts.ExecutionBoardRoomKind
import life.lifeos.core.contracts.ExecutionBoardTotal
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.RoomTask
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.TaskProposal
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.contracts.SettingArtifact
import life.lifeos.core.contracts.SettingArtifactView
import life.lifeos.core.contracts.SettingChoice
import life.lifeos.core.contracts.SettingChoiceRequest
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.contracts.SettingSurface
import life.lifeos.core.contracts.TaskArtifact
import life.lifeos.core.contracts.contractJson
import kotlinx.serialization.json.JsonPrimitive
import mockwebserver3.MockResponse

class Tasks(private val messenger: Messenger) {
    /** A follow-up asked of a task: the run it started, by the task and the asker's request id. */
    private class Proposal(val id: String, val taskId: String, val clientRequestId: String, val instruction: String, val run: Run?)

    private val proposals = mutableListOf<Proposal>()

    /** The viewer's tasks in [statuses] (and, with [settled], only those dismissed or not) matching [term], newest first. */
    fun board(viewer: Account, statuses: Set<String>, settled: Boolean?, term: String?, before: String?, limit: Int): ExecutionBoardPage {
        val words = term.orEmpty().lowercase()
        val found = messenger.runs(viewer).asReversed()
            .filter { it.status.raw in statuses && (settled == null || it.dismissed == settled) }
            .filter { words.isEmpty() || words in it.request.lowercase() }
        val start = before?.let { id -> found.indexOfFirst { it.id == id } + 1 } ?: 0
        val page = found.drop(start).take(limit.coerceIn(1, MAX_PAGE))
        return ExecutionBoardPage(
            nextBefore = page.lastOrNull()?.id?.takeIf { start + page.size < found.size },
            tasks = page.map { card(viewer, it) },
            total = ExecutionBoardTotal(capped = false, count = found.size.toLong()),
        )
    }

    fun task(viewer: Account, roomId: String, executionId: String): RoomTask {
        val run = run(viewer, roomId, executionId)
        val snapshot = messenger.room(viewer, roomId, null)
        val request = snapshot.messages.firstOrNull { it.id == run.messageId } ?: throw Refusal(404, "execution_not_found")
        return RoomTask(
            canPropose = run.status == ExecutionStatus.Completed,
            discussionRootId = run.messageId,
            execution = run.render(),
            proposal = proposals.lastOrNull { it.taskId == run.id }?.let { render(it) },
            request = request,
            result = snapshot.messages.lastOrNull { it.executionId == run.id && it.role == RoomMessageRole.Assistant },
            room = snapshot.room,
        )
    }

    /** Sends the instruction on to the task's room, once per request id. */
    fun propose(viewer: Account, roomId: String, executionId: String, input: CreateTaskProposal): TaskProposal {
        val task = run(viewer, roomId, executionId)
        proposals.firstOrNull { it.taskId == task.id && it.clientRequestId == input.clientRequestId }?.let { return render(it) }
        if (task.status != ExecutionStatus.Completed) throw Refusal(409, "task_proposal_not_allowed")
        if (input.instruction.isBlank()) throw Refusal(400, "validation_failed")
        val sent = messenger.send(viewer, roomId, SendRoomMessage(clientRequestId = input.clientRequestId, text = input.instruction.trim()))
        val proposal = Proposal(UUID.randomUUID().toString(), task.id, input.clientRequestId, input.instruction.trim(), sent.execution?.let { messenger.run(viewer, it.id) })
        proposals += proposal
        return render(proposal)
    }

    fun proposal(viewer: Account, roomId: String, executionId: String, clientRequestId: String): TaskProposal? {
        val task = run(viewer, roomId, executionId)
        return proposals.firstOrNull { it.taskId == task.id && it.clientRequestId == clientRequestId }?.let { render(it) }
    }

    private fun run(viewer: Account, roomId: String, executionId: String): Run =
        messenger.run(viewer, executionId).also { if (it.room.roomId != roomId) throw Refusal(404, "execution_not_found") }

    private fun card(viewer: Account, run: Run): ExecutionBoardCard {
        val room = messenger.room(viewer, run.room.roomId, null).room
        return ExecutionBoardCard(
            createdAt = run.startedAt.toString(),
            executionId = run.id,
            hasResult = run.status == ExecutionStatus.Completed,
            materialCount = 0.0,
            progressText = run.stage.takeIf { run.live && it.isNotEmpty() },
            requestText = run.request,
            roomId = room.id,
            roomKind = when {
                room.purpose == RoomInfoPurpose.Main -> ExecutionBoardRoomKind.Personal
                room.kind == RoomInfoKind.Group -> ExecutionBoardRoomKind.Group
                else -> ExecutionBoardRoomKind.Agent
            },
            roomTitle = room.title,
            status = run.status,
        )
    }

    private fun render(proposal: Proposal) = TaskProposal(
        clientRequestId = proposal.clientRequestId,
        id = proposal.id,
        status = when (proposal.run?.status) {
            null, ExecutionStatus.Failed -> TaskProposalStatus.Failed
            ExecutionStatus.Completed -> TaskProposalStatus.Completed
            ExecutionStatus.Queued, ExecutionStatus.Dispatching -> TaskProposalStatus.Queued
            ExecutionStatus.Running, ExecutionStatus.Stopping -> TaskProposalStatus.Running
            else -> TaskProposalStatus.Uncertain
        },
        text = proposal.instruction,
    )

    private companion object {
        const val MAX_PAGE = 100
    }
}

class SettingCards(private val messenger: Messenger, private val artifacts: Artifacts, private val agent: Agent, private val scenarios: Scenarios) {
    private val cards = HashMap<String, SettingArtifactView>()
    private val decided = HashMap<Pair<String, String>, SettingArtifactView>()

    fun view(viewer: Account, roomId: String, artifactId: String): SettingArtifactView = cards.getOrPut(artifactId) {
        val (artifact, bytes) = artifacts.file(viewer, roomId, artifactId)
        if (artifact.mime != "application/vnd.lifeos.setting+json") throw Refusal(404, "setting_artifact_not_found")
        val card = contractJson.decodeFromString(SettingArtifact.serializer(), bytes.decodeToString())
        SettingArtifactView(card.appliedBy, proposal = card.proposal, revision = "1", schemaVersion = card.schemaVersion, state = card.state, surface = card.surface)
    }

    /** Whether the card of [artifactId] is a task's or a scenario's, kept here (the others are Settings.kt's). */
    fun owns(viewer: Account, roomId: String, artifactId: String): Boolean = (cards[artifactId]?.surface?.raw ?: runCatching {
        val (artifact, bytes) = artifacts.file(viewer, roomId, artifactId)
        if (artifact.mime != "application/vnd.lifeos.setting+json") null
        else contractJson.decodeFromString(SettingArtifact.serializer(), bytes.decodeToString()).surface.raw
    }.getOrNull()) in setOf("task", "scenario")

    /** Applies or declines a proposal at the revision the viewer saw; undoing an applied task stops its run. */
    fun decide(viewer: Account, roomId: String, artifactId: String, request: SettingChoiceRequest): SettingArtifactView {
        decided[viewer.id to request.clientRequestId]?.let { return it }
        val card = view(viewer, roomId, artifactId)
        if (request.revision != card.revision) throw Refusal(409, "setting_revision_conflict")
        val proposal = card.proposal.orEmpty()
        val next = when {
            card.state == SettingState.Proposal && request.choice == SettingChoice.Decline -> card.copy(state = SettingState.Declined)
            card.state == SettingState.Proposal && request.choice == SettingChoice.Apply && card.surface.raw == "task" -> {
                val asked = (proposal["request"] as? JsonPrimitive)?.content ?: throw Refusal(422, "setting_proposal_invalid")
                val run = messenger.send(viewer, roomId, SendRoomMessage(clientRequestId = request.clientRequestId, text = asked)).execution
                    ?: throw Refusal(409, "room_agent_missing")
                card.copy(state = SettingState.Applied, proposal = proposal + mapOf("roomId" to JsonPrimitive(roomId), "executionId" to JsonPrimitive(run.id)))
            }
            card.state == SettingState.Applied && request.choice == SettingChoice.Undo && card.surface.raw == "task" -> {
                val run = messenger.run(viewer, (proposal["executionId"] as JsonPrimitive).content)
                if (!run.live) throw Refusal(409, "execution_not_running")
                agent.stop(run)
                card.copy(state = SettingState.Undone)
            }
            else -> throw Refusal(409, "setting_not_decidable")
        }.let { it.copy(revision = (card.revision.toInt() + 1).toString()) }
        cards[artifactId] = next
        decided[viewer.id to request.clientRequestId] = next
        messenger.changed(messenger.joined(viewer, roomId), reason = null)
        return next
    }

    internal fun make(room: Messenger.Room, owner: Account?, kind: String, lines: List<String>): Artifacts.Made? = when (kind) {
        "task" -> lines.joinToString("; ").takeIf { it.isNotEmpty() }?.let { asked ->
            val run = owner?.let { messenger.send(it, room.id, SendRoomMessage(clientRequestId = UUID.randomUUID().toString(), text = asked)).execution } ?: return null
            settingCard("task", SettingState.Edit, "executionId" to run.id, "roomId" to room.id)
        }
        "scenario" -> owner?.let { scenarios.newest(it, room.id) }?.let { settingCard("scenario", SettingState.Edit, "scenarioId" to it, "roomId" to room.id) }
        "progress" -> room.runs.dropLast(1).lastOrNull()?.let { run ->
            Artifacts.Made(
                "task",
                contractJson.encodeToString(
                    TaskArtifact.serializer(),
                    TaskArtifact(
                        executionId = run.id, progressText = run.stage.takeIf { run.live && it.isNotEmpty() }, roomId = room.id, roomTitle = room.title,
                        status = run.status, title = run.request,
                    ),
                ),
            )
        }
        else -> null
    }

}

/** The agent's setting card of [surface], in [state], for [target]. */
internal fun settingCard(surface: String, state: SettingState, vararg target: Pair<String, String>) = Artifacts.Made(
    "setting",
    contractJson.encodeToString(
        SettingArtifact.serializer(),
        SettingArtifact(proposal = target.associate { it.first to JsonPrimitive(it.second) }, schemaVersion = 1, state = state, surface = SettingSurface.of(surface)),
    ),
)

class Scenarios(private val messenger: Messenger, private val accounts: Accounts, lock: Any) {
    private class Scenario(val id: String, val owner: Account, val roomId: String) {
        var prompt = ""
        var cron = ""
        var deliver: ScheduleDelivery = ScheduleDelivery.Origin
        var enabled = true
        var nextRunAt: Instant? = null
        val runs = mutableListOf<Pair<Run, String>>()
    }

    private val scenarios = LinkedHashMap<String, Scenario>()
    private val seen = HashSet<String>()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in-scenarios").apply { isDaemon = true } }

    init {
        timer.scheduleWithFixedDelay({
            synchronized(lock) {
                accounts.all.forEach { adopt(it) }
                scenarios.values.filter { it.enabled && it.nextRunAt?.isBefore(Instant.now()) == true }.forEach { run(it, UUID.randomUUID().toString()) }
            }
        }, TICK, TICK, TimeUnit.SECONDS)
    }

    fun list(viewer: Account, roomId: String) = ListSchedulesResponse(inRoom(viewer, roomId).map { render(it) })

    fun update(viewer: Account, roomId: String, jobId: String, change: UpdateScheduleRequest): ScheduleMutationResponse {
        val scenario = owned(viewer, roomId, jobId)
        change.prompt?.let { if (it.isBlank()) throw Refusal(400, "validation_failed"); scenario.prompt = it.trim() }
        change.deliver?.let { scenario.deliver = it }
        when (val cadence = change.cadence) {
            null -> Unit
            is ScheduleCadenceCron -> { next(cadence.expression) ?: throw Refusal(400, "schedule_invalid"); scenario.cron = cadence.expression }
            else -> throw Refusal(400, "schedule_invalid")
        }
        scenario.nextRunAt = next(scenario.cron)
        return ScheduleMutationResponse(render(scenario))
    }

    fun switch(viewer: Account, roomId: String, jobId: String, enabled: Boolean): ScheduleMutationResponse {
        val scenario = owned(viewer, roomId, jobId)
        scenario.enabled = enabled
        scenario.nextRunAt = next(scenario.cron)
        return ScheduleMutationResponse(render(scenario))
    }

    fun runNow(viewer: Account, roomId: String, jobId: String, request: RunScheduleRequest): ScheduleRunReceipt {
        val scenario = owned(viewer, roomId, jobId)
        val run = scenario.runs.firstOrNull { it.second == request.clientRequestId }?.first ?: run(scenario, request.clientRequestId)
            ?: throw Refusal(409, "schedule_run_failed")
        return ScheduleRunReceipt(request.clientRequestId, id = run.id, jobId = scenario.id, status = runStatus(run))
    }

    fun runs(viewer: Account, roomId: String, jobId: String) = ScheduleRunPage(
        runs = owned(viewer, roomId, jobId).runs.asReversed().map { (run, _) ->
            ScheduleRunView(
                messageId = run.messageId,
                outcome = when (run.status) { ExecutionStatus.Completed -> ScheduleRunOutcome.Ok; ExecutionStatus.Failed -> ScheduleRunOutcome.Error; else -> null },
                postedAt = run.startedAt.toString(), roomId = run.room.roomId, runId = run.id, summary = run.written.ifEmpty { run.request },
            )
        },
    )

    /** The id of the room's newest scenario. */
    fun newest(viewer: Account, roomId: String): String? = inRoom(viewer, roomId).lastOrNull()?.id

    fun delete(viewer: Account, roomId: String, jobId: String): DeleteScheduleResponse {
        scenarios.remove(owned(viewer, roomId, jobId).id)
        return DeleteScheduleResponse()
    }

    /** The viewer's runs that asked for a schedule become scenarios, each once. */
    private fun adopt(viewer: Account) {
        for (run in messenger.runs(viewer)) {
            if (!seen.add(run.id)) continue
            val match = ASK.find(run.request.trim()) ?: continue
            val (day, hour, minute, prompt) = match.destructured
            val cron = "${minute.toInt()} ${hour.toInt()} * * ${DAYS.getValue(day.lowercase())}"
            val scenario = Scenario(UUID.randomUUID().toString(), viewer, run.room.roomId)
            scenario.prompt = prompt.trim().ifEmpty { run.request }
            scenario.cron = cron
            scenario.nextRunAt = next(cron)
            scenarios[scenario.id] = scenario
        }
    }

    private fun inRoom(viewer: Account, roomId: String): List<Scenario> {
        messenger.room(viewer, roomId, null)
        adopt(viewer)
        return scenarios.values.filter { it.roomId == roomId }
    }

    private fun owned(viewer: Account, roomId: String, jobId: String): Scenario {
        val scenario = inRoom(viewer, roomId).firstOrNull { it.id == jobId } ?: throw Refusal(404, "schedule_not_found")
        if (scenario.owner !== viewer) throw Refusal(403, "room_owner_required")
        return scenario
    }

    private fun run(scenario: Scenario, requestId: String): Run? {
        scenario.nextRunAt = next(scenario.cron)
        val sent = messenger.send(scenario.owner, scenario.roomId, SendRoomMessage(clientRequestId = requestId, text = scenario.prompt))
        return sent.execution?.let { messenger.run(scenario.owner, it.id) }?.also { scenario.runs += it to requestId; seen += it.id }
    }

    private fun render(scenario: Scenario): ScheduleView {
        val last = scenario.runs.lastOrNull()?.first
        return ScheduleView(
            cadence = ScheduleCadenceCron(scenario.cron), deliver = scenario.deliver.raw, enabled = scenario.enabled, jobId = scenario.id,
            kind = "agent", lastRunAt = last?.startedAt?.toString(),
            lastStatus = last?.let { if (it.status == ExecutionStatus.Failed) "error" else if (it.status == ExecutionStatus.Completed) "ok" else it.status.raw },
            name = scenario.prompt.take(NAME), nextRunAt = scenario.nextRunAt?.takeIf { scenario.enabled }?.toString(),
            originRoomId = scenario.roomId, prompt = scenario.prompt, schedule = scenario.cron,
            state = if (scenario.enabled) "scheduled" else "paused",
        )
    }

    private fun runStatus(run: Run) = when (run.status) {
        ExecutionStatus.Completed -> ScheduleRunStatus.Completed
        ExecutionStatus.Failed, ExecutionStatus.Cancelled -> ScheduleRunStatus.Failed
        ExecutionStatus.Queued -> ScheduleRunStatus.Queued
        else -> ScheduleRunStatus.Running
    }

    /** The next time, in UTC, that a `m h * * days` expression falls on; null for any other shape. */
    private fun next(cron: String): Instant? {
        val fields = cron.trim().split(Regex("\\s+"))
        if (fields.size != 5 || fields[2] != "*" || fields[3] != "*") return null
        val time = runCatching { LocalTime.of(fields[1].toInt(), fields[0].toInt()) }.getOrNull() ?: return null
        val days = if (fields[4] == "*") (0..6).toSet() else fields[4].split(',').flatMap { part ->
            val ends = part.split('-').map { it.toIntOrNull() ?: return null }
            (ends.first()..ends.last()).toList()
        }.map { it % 7 }.toSet()
        val now = Instant.now().atZone(ZoneOffset.UTC)
        return (0..7L).map { now.toLocalDate().plusDays(it).atTime(time).atZone(ZoneOffset.UTC) }
            .firstOrNull { it.isAfter(now) && (it.dayOfWeek.value % 7) in days }?.toInstant()
    }

    private companion object {
        const val TICK = 30L
        const val NAME = 60
        val ASK = Regex("(?i)^every\\s+(day|weekday|weekend|monday|tuesday|wednesday|thursday|friday|saturday|sunday)\\s+at\\s+(\\d{1,2}):(\\d{2})\\s*(.*)$", RegexOption.DOT_MATCHES_ALL)
        val DAYS = mapOf("day" to "*", "weekday" to "1-5", "weekend" to "0,6") +
            DayOfWeek.entries.associate { it.name.lowercase() to (it.value % 7).toString() }
    }
}

internal fun StubServer.Call.taskRoutes(tasks: Tasks, cards: SettingCards): MockResponse? = with(server) {
    when {
        at("GET", "rooms", "*", "artifacts", "*", "setting") -> json(cards.view(viewer(), segments[1], segments[3]))
        at("POST", "rooms", "*", "artifacts", "*", "setting-decision") -> json(cards.decide(viewer(), segments[1], segments[3], body<SettingChoiceRequest>()))
        at("GET", "tasks") -> json(
            tasks.board(
                viewer(), query("status").orEmpty().split(',').map { it.trim() }.toSet(), query("settled")?.toBooleanStrictOrNull(),
                query("q"), query("before"), query("limit")?.toIntOrNull() ?: 50,
            ),
        )
        at("GET", "rooms", "*", "tasks", "*") -> json(tasks.task(viewer(), segments[1], segments[3]))
        at("POST", "rooms", "*", "tasks", "*", "proposals") -> json(tasks.propose(viewer(), segments[1], segments[3], body<CreateTaskProposal>()))
        at("GET", "rooms", "*", "tasks", "*", "proposals") ->
            json(tasks.proposal(viewer(), segments[1], segments[3], query("clientRequestId") ?: throw Refusal(400, "bad_request")))
        else -> null
    }
}

/** The schedules of a room (its main or personal agent) or of one agent of a group room. */
internal fun StubServer.Call.scenarioRoutes(scenarios: Scenarios): MockResponse? = with(server) {
    val base = when {
        segments.size >= 3 && segments[0] == "rooms" && segments[2] == "schedules" -> 3
        segments.size >= 5 && segments[0] == "rooms" && segments[2] == "agents" && segments[4] == "schedules" -> 5
        else -> return null
    }
    val room = segments[1]
    val rest = segments.drop(base)
    val method = request.method
    when {
        rest.isEmpty() && method == "GET" -> json(scenarios.list(viewer(), room))
        rest.size == 1 && method == "PATCH" -> json(scenarios.update(viewer(), room, rest[0], body<UpdateScheduleRequest>()))
        rest.size == 1 && method == "DELETE" -> json(scenarios.delete(viewer(), room, rest[0]))
        rest.size == 2 && method == "POST" && rest[1] in setOf("pause", "resume") ->
            json(scenarios.switch(viewer(), room, rest[0], enabled = rest[1] == "resume"))
        rest.size == 2 && rest[1] == "runs" && method == "POST" -> json(scenarios.runNow(viewer(), room, rest[0], body<RunScheduleRequest>()))
        rest.size == 2 && rest[1] == "runs" && method == "GET" -> json(scenarios.runs(viewer(), room, rest[0]))
        else -> null
    }
}
