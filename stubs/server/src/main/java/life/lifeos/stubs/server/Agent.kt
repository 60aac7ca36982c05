// Local stand-in for the AI agents that answer in agent rooms (they run on the program's server and
// can't be had here). No model and no fixed reply: a plain rule makes each answer from the message
// it got. A message to an agent room starts a run that goes queued → running → completed on a
// timer, shows its progress and the reply being written, and ends in an assistant message; the run
// can be stopped, continued and dismissed, and it asks for an approval, a choice or a sign-in when
// the message asks for one. A room's agent works on one run at a time: a message sent meanwhile
// waits in the room's queue, which its sender may reorder, or steer into the run at work, whose
// answer then takes it in. Every step tells the room's open clients through the realtime channel.
package life.lifeos.stubs.server

import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import life.lifeos.core.contracts.AnswerExecutionCredential
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.ExecutionActivity
import life.lifeos.core.contracts.ExecutionContinuation
import life.lifeos.core.contracts.ExecutionCredentialField
import life.lifeos.core.contracts.ExecutionCredentialKind
import life.lifeos.core.contracts.ExecutionCredentialRequest
import life.lifeos.core.contracts.ExecutionInputChoice
import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.contracts.ExecutionOutcomeDismissal
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.ExecutionToolCallState
import life.lifeos.core.contracts.MessageSteer
import life.lifeos.core.contracts.MessageSteerState
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomExecutionAgent
import life.lifeos.core.contracts.RoomExecutionInputRequest
import life.lifeos.core.contracts.RoomExecutionInputRequestAnswer
import life.lifeos.core.contracts.RoomExecutionInputRequestStatus
import life.lifeos.core.contracts.RoomExecutionProgress
import life.lifeos.core.contracts.RoomExecutionToolCall
import life.lifeos.core.contracts.RoomExecutionToolCallKind
import life.lifeos.core.contracts.RoomExecutionToolCalls

/** What the agent needs of the messenger: where its answer goes and whom to tell. */
interface AgentRoom {
    val roomId: String
    val agentId: String
    val agentName: String

    /** Posts the agent's answer to the run, as an assistant message. */
    fun answer(run: Run, text: String)

    /** Keeps a new run with the room's record. */
    fun started(run: Run)

    /** Tells the room's members that the run moved. */
    fun moved(run: Run)

    /** Tells the room's members that the steer of the run's message changed. */
    fun steered(run: Run)
}

/** One run of the agent for one message of the user. */
class Run(val room: AgentRoom, val messageId: String, val request: String) {
    val id: String = UUID.randomUUID().toString()
    val startedAt: Instant = Instant.now()
    var status: ExecutionStatus = ExecutionStatus.Queued
    var activity: ExecutionActivity? = null
    var stage = ""
    var written = ""
    var revision = 0L
    var canContinue = false
    var dismissed = false
    var input: RoomExecutionInputRequest? = null

    /** What the user answered to the run's request, worded for the reply. */
    var granted: String? = null

    /** The continuation this run was continued by, keyed by its request id. */
    var continuedBy: Pair<String, Run>? = null
    var next: ScheduledFuture<*>? = null

    /** The queued runs whose messages were steered into this one, for its answer to take in. */
    val steered = mutableListOf<Run>()

    /** Queued, running or stopping: not yet at an end. */
    val live: Boolean
        get() = status == ExecutionStatus.Queued || status == ExecutionStatus.Running || status == ExecutionStatus.Stopping

    fun render(): RoomExecution = RoomExecution(
        agent = RoomExecutionAgent(id = room.agentId, name = room.agentName),
        canContinue = canContinue,
        canStop = status == ExecutionStatus.Queued || status == ExecutionStatus.Running,
        id = id,
        inputRequest = input,
        messageId = messageId,
        progress = if (revision == 0L) {
            null
        } else {
            RoomExecutionProgress(
                activity = activity,
                revision = revision,
                text = stage,
                toolCalls = RoomExecutionToolCalls(
                    items = listOfNotNull(
                        written.takeIf { it.isNotEmpty() }?.let {
                            RoomExecutionToolCall(
                                activity = ExecutionActivity.Writing, id = "$id-reply", kind = RoomExecutionToolCallKind.Reply,
                                state = if (status == ExecutionStatus.Running) ExecutionToolCallState.Running else ExecutionToolCallState.Done,
                                text = it,
                            )
                        },
                    ),
                    omitted = 0.0,
                ),
            )
        },
        startedAt = startedAt.toString(),
        status = status,
    )
}

class Agent(private val lock: Any) {
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in-agent").apply { isDaemon = true } }

    /** Each room's run at work, and the runs waiting behind it in the order they will run. */
    private val working = HashMap<String, Run>()
    private val waiting = HashMap<String, MutableList<Run>>()

    /** The steer of each message steered into a run at work, by message id. */
    private val steers = HashMap<String, MessageSteer>()

    /** The room's run at work, if any. */
    fun working(roomId: String): Run? = working[roomId]?.takeIf { it.live }

    /** The room's queue: the run at work while it is still queued, then the runs waiting behind it. */
    fun queue(roomId: String): List<Run> = listOfNotNull(working(roomId)?.takeIf { it.status == ExecutionStatus.Queued }) + waiting[roomId].orEmpty()

    fun steerOf(messageId: String): MessageSteer? = steers[messageId]

    /**
     * Puts the waiting runs of [messageIds] in that order, in the places they hold; the others
     * keep theirs. Each must be waiting, and named once.
     */
    fun reorder(roomId: String, messageIds: List<String>): List<Run> {
        val queue = waiting[roomId] ?: mutableListOf()
        val named = messageIds.map { id -> queue.firstOrNull { it.messageId == id } ?: throw Refusal(409, "message_not_queued") }
        if (named.toSet().size != named.size) throw Refusal(400, "queue_order_invalid")
        queue.indices.filter { queue[it] in named }.zip(named).forEach { (slot, run) -> queue[slot] = run }
        named.firstOrNull()?.let { it.room.moved(it) }
        return queue(roomId)
    }

    /**
     * Steers a waiting run's message into the room's run at work: delivering while that run is
     * running (its answer takes the message in), still queued while it is not.
     */
    fun steer(run: Run): MessageSteer {
        steers[run.messageId]?.let { return it }
        val queue = waiting[run.room.roomId]
        if (queue == null || run !in queue) throw Refusal(409, "message_not_queued")
        val target = working(run.room.roomId)?.takeIf { it.status == ExecutionStatus.Running } ?: return MessageSteer(state = MessageSteerState.Queued)
        queue -= run
        target.steered += run
        return MessageSteer(executionId = target.id, restarted = false, state = MessageSteerState.Delivering).also {
            steers[run.messageId] = it
            run.room.steered(run)
        }
    }

    /** Starts a run for the user's message [text]. */
    fun take(room: AgentRoom, messageId: String, text: String): Run = Run(room, messageId, text).also { begin(it) }

    /** Stops a queued or running run: it is stopping at once and cancelled a moment later. */
    fun stop(run: Run): RoomExecution {
        if (run.status != ExecutionStatus.Queued && run.status != ExecutionStatus.Running) throw Refusal(409, "execution_not_running")
        run.next?.cancel(false)
        run.status = ExecutionStatus.Stopping
        waiting[run.room.roomId]?.remove(run)
        // Messages steered into a stopped run go back to the head of the queue.
        run.steered.reversed().forEach { back ->
            steers[back.messageId] = MessageSteer(state = MessageSteerState.Returned)
            waiting.getOrPut(run.room.roomId) { mutableListOf() }.add(0, back)
            run.room.steered(back)
        }
        run.steered.clear()
        run.room.moved(run)
        later(run, STOP_MILLIS) {
            run.status = ExecutionStatus.Cancelled
            run.canContinue = true
            run.room.moved(run)
            ended(run)
        }
        return run.render()
    }

    /** Runs a stopped request again as a new run; a repeated request id gets the same one. */
    fun continueRun(run: Run, clientRequestId: String): ExecutionContinuation {
        val known = run.continuedBy?.takeIf { it.first == clientRequestId }?.second
        val next = known ?: run.takeIf { it.canContinue }?.let { Run(it.room, it.messageId, it.request) }
            ?: throw Refusal(409, "execution_not_continuable")
        if (known == null) {
            run.canContinue = false
            run.continuedBy = clientRequestId to next
            begin(next)
        }
        return ExecutionContinuation(executionId = next.id, messageId = next.messageId)
    }

    /** Clears a finished run (failed, stopped, or done and settled on the task board) from the room's record. */
    fun dismiss(run: Run): ExecutionOutcomeDismissal {
        if (run.live) throw Refusal(409, "execution_not_dismissible")
        run.dismissed = true
        run.canContinue = false
        run.room.moved(run)
        return ExecutionOutcomeDismissal(dismissedAt = Instant.now().toString(), executionId = run.id, roomId = run.room.roomId)
    }

    /** The user's answer to an approval or a choice. */
    fun answer(run: Run, answer: AnswerExecutionInput): RoomExecution {
        val request = pending(run, answer.requestId)
        val choice = answer.choice
        run.granted = when {
            request.kind == ExecutionInputKind.Approval && choice == null -> throw Refusal(400, "execution_input_choice_required")
            choice == ExecutionInputChoice.Deny -> null
            choice != null -> "allowed ${if (choice == ExecutionInputChoice.Always) "from now on" else "this once"}"
            else -> answer.text?.trim()?.takeIf { it.isNotEmpty() }?.let { "you chose “$it”" }
                ?: throw Refusal(400, "execution_input_text_required")
        }
        run.input = request.copy(
            answer = RoomExecutionInputRequestAnswer(choice = choice, declined = choice == ExecutionInputChoice.Deny, text = answer.text),
            canAnswer = false, status = RoomExecutionInputRequestStatus.Answered,
        )
        write(run)
        return run.render()
    }

    /** The user's sign-in for a credential request; the secret itself is never kept. */
    fun credential(run: Run, answer: AnswerExecutionCredential): RoomExecution {
        val request = pending(run, answer.requestId)
        val declined = answer.declined == true
        if (!declined && (answer.identifier.isNullOrBlank() || answer.password.isNullOrEmpty())) throw Refusal(400, "execution_credential_incomplete")
        run.granted = if (declined) null else "signed in to ${request.credential?.site} as ${answer.identifier?.trim()}"
        run.input = request.copy(
            answer = RoomExecutionInputRequestAnswer(declined = declined, done = !declined),
            canAnswer = false, status = RoomExecutionInputRequestStatus.Answered,
        )
        write(run)
        return run.render()
    }

    fun close() {
        timer.shutdownNow()
    }

    private fun begin(run: Run) {
        run.room.started(run)
        if (working(run.room.roomId) != null) {
            waiting.getOrPut(run.room.roomId) { mutableListOf() } += run
            run.room.moved(run)
        } else {
            work(run)
        }
    }

    /** The run at work has ended: the next one waiting starts. */
    private fun ended(run: Run) {
        if (working[run.room.roomId] !== run) return
        working.remove(run.room.roomId)
        waiting[run.room.roomId]?.removeFirstOrNull()?.let { work(it) }
    }

    private fun work(run: Run) {
        working[run.room.roomId] = run
        run.room.moved(run)
        later(run, STEP_MILLIS) {
            run.status = ExecutionStatus.Running
            progress(run, ExecutionActivity.Thinking, "Reading your message")
            val asked = ask(run)
            if (asked != null) {
                run.input = asked
                progress(run, ExecutionActivity.Thinking, "Waiting for your answer")
            } else {
                write(run)
            }
        }
    }

    /** Writes the reply in two steps, then posts it and completes the run. */
    private fun write(run: Run) {
        later(run, STEP_MILLIS) {
            run.written = reply(run).let { it.take(it.length / 2) }
            progress(run, ExecutionActivity.Writing, "Writing the answer")
            later(run, STEP_MILLIS) {
                val reply = reply(run)
                run.written = reply
                run.status = ExecutionStatus.Completed
                progress(run, null, "")
                run.room.answer(run, reply)
                // The steered messages are answered here: their own runs end with no answer of their own.
                run.steered.forEach {
                    steers[it.messageId] = MessageSteer(executionId = run.id, restarted = false, state = MessageSteerState.Applied)
                    it.status = ExecutionStatus.Completed
                    it.dismissed = true
                    run.room.steered(it)
                }
                ended(run)
            }
        }
    }

    private fun progress(run: Run, activity: ExecutionActivity?, stage: String) {
        run.activity = activity
        run.stage = stage
        run.revision++
        run.room.moved(run)
    }

    private fun later(run: Run, millis: Long, step: () -> Unit) {
        run.next = timer.schedule({ synchronized(lock) { step() } }, millis, TimeUnit.MILLISECONDS)
    }

    private fun pending(run: Run, requestId: String): RoomExecutionInputRequest =
        run.input?.takeIf { it.id == requestId && it.status == RoomExecutionInputRequestStatus.Pending && run.status == ExecutionStatus.Running }
            ?: throw Refusal(409, "execution_input_not_pending")

    /**
     * The request a message asks for: a sign-in where it names a password or a site to sign in to,
     * an approval where it asks to approve or confirm, a choice where it is a question between
     * alternatives ("…, A or B?"); otherwise none.
     */
    private fun ask(run: Run): RoomExecutionInputRequest? {
        val text = run.request.trim()
        val lower = text.lowercase()
        val id = UUID.randomUUID().toString()
        fun request(kind: ExecutionInputKind, prompt: String, choices: List<String>, credential: ExecutionCredentialRequest? = null) =
            RoomExecutionInputRequest(
                canAnswer = true, choices = choices, credential = credential, id = id, kind = kind, prompt = prompt,
                status = RoomExecutionInputRequestStatus.Pending,
            )
        return when {
            "password" in lower || "sign in to" in lower || "log in to" in lower -> {
                val site = SITE.find(text)?.value?.lowercase() ?: "the site"
                request(
                    ExecutionInputKind.Credential, "Sign in to $site so I can go on", emptyList(),
                    ExecutionCredentialRequest(
                        fields = listOf(ExecutionCredentialField.Identifier, ExecutionCredentialField.Password),
                        kind = ExecutionCredentialKind.SaveLogin, origin = "https://$site", site = site,
                    ),
                )
            }
            "approve" in lower || "confirm" in lower ->
                request(ExecutionInputKind.Approval, "May I go ahead with “$text”?", ExecutionInputChoice.known.map { it.raw })
            text.endsWith("?") && " or " in lower -> {
                val question = text.removeSuffix("?")
                val options = question.substringAfterLast(',').split(Regex("\\s+or\\s+", RegexOption.IGNORE_CASE))
                    .map { it.trim() }.filter { it.isNotEmpty() }
                if (options.size < 2) null else request(ExecutionInputKind.Clarify, "Which one: ${options.joinToString(" or ")}?", options)
            }
            else -> null
        }
    }

    /** The answer, made from the message by a plain rule: it restates it and says what was done. */
    private fun reply(run: Run): String {
        val text = run.request.trim().replace(Regex("\\s+"), " ")
        val words = text.split(' ').count { it.isNotEmpty() }
        val said = "“$text” (${if (words == 1) "1 word" else "$words words"})" +
            run.steered.joinToString("") { ", and as you added, “${it.request.trim()}”" }
        return when {
            run.input != null && run.granted == null -> "You declined, so I left it undone: $said."
            run.input != null -> "Done, ${run.granted}: $said."
            text.endsWith("?") -> "You asked $said. I'm the local stand-in agent and can't look anything up, so here is your question back."
            else -> "Noted: $said."
        }
    }

    private companion object {
        const val STEP_MILLIS = 1200L
        const val STOP_MILLIS = 500L
        val SITE = Regex("\\b[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,}\\b", RegexOption.IGNORE_CASE)
    }
}
