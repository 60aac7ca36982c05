/*
 * Builds and wires everything one open room needs. That includes the retained timeline, a room
 * flow merged from the timeline and the room list, and helpers for composing, reading, pins,
 * executions and voice, each built over the timeline and the context's services. The init block
 * hooks the composer and the message actions back into this model, so edits, forgets and sends
 * pass through applied, forgotten and post. start launches the long-running watchers in the
 * model's scope, and settleOpening waits for the first history and sets firstUnreadId and opening
 * before it flips opened. close ends the composer's work and the context, then releases the
 * timeline on the main scope.
 */
package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.UiLiveSessions
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.executions.AnswerTarget
import life.lifeos.core.featurekit.executions.AnsweringRoom
import life.lifeos.core.featurekit.executions.ExecutionAnswerer
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.DeliveryVerdict
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.OpeningHint
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.SendOutcome
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.conversation.RetryFailedCollector
import life.lifeos.feature.conversation.SyncedCollector
import life.lifeos.feature.conversation.TimelineCursorsMapFlow
import life.lifeos.feature.conversation.ApiErrorFlagCollector
import life.lifeos.feature.conversation.FailedFilterFlow
import life.lifeos.feature.conversation.composer.AnswerSink
import life.lifeos.feature.conversation.composer.ComposerModel
import life.lifeos.feature.conversation.composer.ComposerOptions
import life.lifeos.feature.conversation.composer.ComposerStop
import life.lifeos.feature.conversation.composer.ComposerSurroundings
import life.lifeos.feature.conversation.composer.MessageSender
import life.lifeos.feature.conversation.composer.receive
import life.lifeos.feature.conversation.logic.ChatPlace
import life.lifeos.feature.conversation.logic.ComposerAgentDecision
import life.lifeos.feature.conversation.logic.ExecutionInput
import life.lifeos.feature.conversation.logic.HistoryEdge
import life.lifeos.feature.conversation.logic.OpeningAnchor
import life.lifeos.feature.conversation.logic.SpentSuggestions
import life.lifeos.feature.conversation.message.AnswerArrivals
import life.lifeos.feature.conversation.message.answerLiveSessions
import life.lifeos.feature.conversation.onboarding.OnboardingChat
import life.lifeos.feature.conversation.onboarding.OnboardingChatPorts
import life.lifeos.feature.conversation.voicemode.ConversationVoice

/**
 * The open conversation of one room: its timeline and the room it shows, the composer, the
 * message actions, the agent's turns and what the header and notices read.
 */
class ConversationModel(
    val route: ConversationRoute,
    val context: ModelContext,
) : ScreenModel,
    ChatSurface,
    MessageSender {
    /**
     * Taken from the route and fixed for the model's life; every helper below is built for this
     * room.
     */
    val roomId: String = route.roomId

    /**
     * services and scope are read from context on each access rather than copied at construction.
     */
    override val services: AppServices
        get() = context.services

    override val scope: CoroutineScope
        get() = context.scope

    override val place: ChatPlace = ChatPlace(roomId, null)

    /** The messenger API, for the calls the screen makes itself (search). */
    val api: MessengerApi
        get() = services.messenger

    /**
     * One instance shared by the runtime notice, the own-agent profile and the execution
     * credentials.
     */
    private val conversationApi = ConversationApi(services.api)

    /** The room's timeline, retained for this model and released on close. */
    val timeline: RoomTimeline = services.timelines.retain(roomId)

    /** The room as the timeline knows it, else as the room list does; null until either does. */
    val room: StateFlow<RoomInfo?> =
        combine(timeline.state, services.rooms.rooms) { state, rooms ->
            roomInfoLookup(state, rooms, emptyMap())
        }.stateIn(scope, SharingStarted.Eagerly, timeline.state.value?.room ?: services.rooms.room(roomId)?.info)

    /** This room's agent badge in the room list; null when the room shows none. */
    val agentBadge: StateFlow<AgentBadgeStatus?> =
        flow<AgentBadgeStatus?> { services.rooms.rooms.collect(AgentBadgeCollector(this, this@ConversationModel)) }
            .stateIn(scope, SharingStarted.Eagerly, null)

    val showsPins = MutableStateFlow(false)
    val showsSearch = MutableStateFlow(false)

    internal val composer = ComposerModel(roomId, null, context)
    internal val reads = ReadTracker(roomId, null, services = services, scope = scope)
    val pins = PinsModel(roomId, services)
    /**
     * The actions are given the same PinsModel instance as pins.
     */
    val actions = MessageActions(roomId, null, pins, context)
    internal val links = LinkOpener(this)
    /**
     * The route's focusMessageId, when present, is the message to jump to; it also disables the
     * unread opening in settleOpening.
     */
    internal val focus = MessageFocus(roomId, route.focusMessageId, services)

    /** Live answer sessions for this room. */
    internal val liveSessions: UiLiveSessions = answerLiveSessions(context)

    /** Reads the timeline's last message at call time, not at construction. */
    internal val arrivals = AnswerArrivals { messages.lastOrNull() }

    /**
     * The preference lambda is passed, not its result, so ExecutionInputUis can ask the artifacts
     * service whenever it needs the answer.
     */
    internal val inputUis = ExecutionInputUis(services.messenger, services.logger.child("execution-input-ui")) {
        services.artifacts.prefersUi("execution-input")
    }

    val stopper = ExecutionStopper(timeline, services)
    val continuer = ExecutionContinuer(ContinuingRoom.of(timeline, services))
    val dismisser = ExecutionDismisser(DismissingRoom.of(timeline, services))
    val answerer = ExecutionAnswerer(AnsweringRoom.of(timeline, services))
    /**
     * Credentials are answered through conversationApi rather than the messenger, with their own
     * child logger.
     */
    internal val credentials = ExecutionCredentials(timeline, conversationApi, services.logger.child("execution-credentials"))

    val runtime = RuntimeNotice(conversationApi, services)
    val agent = OwnAgentProfile(conversationApi, services.sync)
    /**
     * It gets the room StateFlow itself, not a snapshot, so it follows later room changes.
     */
    internal val agentChat = AgentChatModel(
        AgentIntegrationsApi(services.api),
        room,
        services.features.features,
        scope,
    )

    val partnerBlock = PartnerBlock(actions.blocking)
    val partnerContact = PartnerContact(roomId, PartnerContact.Ports(services))
    /**
     * The queue reads timeline.state and runs in this model's scope.
     */
    val queue = MessageQueue(QueueingRoom.of(timeline, services), timeline.state, scope)
    val history = RoomHistoryClearing(timeline, services) { focus.backToLatest() }
    val preferences = ChatPreferences(services)
    val markers = ThreadMarkerFeed(roomId, services.messenger, services.logger.child("thread-markers"))
    val onboarding = OnboardingChat(OnboardingChatPorts.of(services))
    val spentSuggestions = SpentSuggestions()
    val voice = ConversationVoice(roomId, services.voiceMode, services.features.features)

    /** Where the reader stands against the newest end of the history. */
    val edge = MutableStateFlow(
        HistoryEdge(
            followDistance = LayoutMetrics.historyFollowDistance.value.toDouble(),
            revealDistance = LayoutMetrics.historyRevealDistance.value.toDouble(),
        ),
    )

    /** The room's unread count when it was opened, for finding the first unread message. */
    private val unreadAtOpen: Long = services.rooms.room(roomId)?.unreadCount ?: 0

    /** The first message that was unread when the room opened; settled once the history is there. */
    var firstUnreadId: String? = null
        /**
         * Written only by settleOpening, before opened turns true.
         */
        private set

    /** Where the list opens: on the unread messages when there are some. */
    var opening = OpeningAnchor(null, enabled = false)
        /**
         * Starts disabled with no anchor until settleOpening replaces it.
         */
        private set

    private val mutableOpened = MutableStateFlow(false)

    /** True once the history is there and the first unread message is settled. */
    val opened: StateFlow<Boolean> = mutableOpened.asStateFlow()

    /**
     * A snapshot of the current state at each read; empty before the first history arrives.
     */
    val messages: List<RoomMessage>
        get() = timeline.state.value?.messages ?: emptyList()

    override val tracksPending = true

    init {
        // The composer sends through this model's post, which goes through the timeline's outbox.
        composer.sender = this
        // A lambda, so the composer reads the room, the members and the viewer at the moment it
        // asks. With no timeline state yet, it gets no members and no viewer.
        composer.surroundings = {
            val state = timeline.state.value
            ComposerSurroundings(room.value, state?.members ?: emptyList(), state?.viewerPersonId)
        }
        // Edits made in the composer go through applied, so the timeline and the focused window
        // both take them.
        composer.onEdited = ::applied
        // Typed text that answers a waiting clarify is passed to answerFreeText, with the target
        // found through a reference to this model.
        composer.answers = AnswerSink(FreeTextTargetReference(this)) { target, text -> answerFreeText(target, text) }
        // Message actions reach back into this model and the composer only through these hooks.
        // Reply and edit go to the composer, apply and forget go to the timeline and the focus,
        // and resend and discard reach the pending messages through references to this model.
        actions.hooks = MessageHooks(
            room = { room.value },
            apply = ::applied,
            reply = composer::reply,
            edit = composer::startEditing,
            forget = ::forgotten,
            resend = RetryPendingReference(this),
            discard = DiscardPendingReference(this),
        )
    }

    suspend fun start() {
        val entry = services.rooms.room(roomId)
        // The opening hint carries the room list's last message id and unread count, or 0 when the
        // room is not in the list.
        scope.launch { timeline.start(OpeningHint(entry?.lastMessage?.id, entry?.unreadCount ?: 0)) }
        scope.launch { settleOpening() }
        // Repeated equal cursor maps are dropped before they reach SyncedCollector.
        scope.launch { TimelineCursorsMapFlow(timeline.state).distinctUntilChanged().collect(SyncedCollector(this@ConversationModel)) }
        // A sync that comes back after a failure retries the deliveries that stalled meanwhile.
        scope.launch {
            // drop(1) skips the first distinct value, the state already there when watching
            // starts, so only a later change can reach RetryFailedCollector.
            FailedFilterFlow(flow { timeline.lastSyncError.collect(ApiErrorFlagCollector(this)) }.distinctUntilChanged().drop(1))
                .collect(RetryFailedCollector(this@ConversationModel))
        }
        scope.launch { watchPending() }
        scope.launch { watchVoice() }
        scope.launch { voice.refresh() }
        // Read once, at start: if the room is not yet known or is not a group, the pins are not
        // loaded here.
        if (room.value?.purpose == RoomInfoPurpose.Group) pins.load()
    }

    /** Waits for the first history, then settles the first unread message and the opening. */
    private suspend fun settleOpening() {
        // Suspends until the timeline holds a first non-null state; only that first state is used.
        val state = timeline.state.filterNotNull().first()
        // Counted against unreadAtOpen, which was taken from the room list at construction, not
        // against later counts.
        val unread = firstUnread(state, unreadAtOpen)
        firstUnreadId = unread
        // A focus message in the route takes precedence: the unread anchor is kept but disabled.
        opening = OpeningAnchor(unread, enabled = route.focusMessageId == null)
        arrivals.opened()
        // Set after firstUnreadId and opening, so anything that reacts to opened reads settled
        // values.
        mutableOpened.value = true
        // With the first messages in hand, the focus can resolve the route's message against what
        // is loaded.
        focus.resolve(state.messages)
    }

    fun refresh() {
        // Like the wrappers below, launched in the model's scope, so the caller returns at once
        // and the work ends when that scope is closed.
        scope.launch { timeline.refresh() }
    }

    fun retryPending(outgoing: OutgoingMessage) {
        scope.launch { timeline.retry(outgoing.id) }
    }

    fun discardPending(outgoing: OutgoingMessage) {
        scope.launch { timeline.discard(outgoing.id) }
    }

    fun stop(execution: RoomExecution) {
        scope.launch { stopper.stop(execution) }
    }

    fun dismiss(execution: RoomExecution) {
        scope.launch { dismisser.dismiss(execution) }
    }

    fun continueExecution(execution: RoomExecution) {
        scope.launch { continuer.continueExecution(execution) }
    }

    fun answer(execution: RoomExecution, answer: AnswerExecutionInput) {
        scope.launch { answerer.answer(execution.id, answer) }
    }

    /** The single-select clarify the composer's typed text answers, or null when none waits. */
    fun freeTextTarget(): AnswerTarget? {
        // With no timeline state yet, nothing can be waiting, so the result is null.
        val executions = timeline.state.value?.executions?.values ?: return null
        // Null when no execution has a free-text request waiting; otherwise the target pairs the
        // execution id with that request's id.
        val (execution, request) = ExecutionInput.freeTextTarget(executions) ?: return null
        return AnswerTarget(execution.id, request.id)
    }

    /** Jump to a message: focused in place when loaded, else with its context loaded around it. */
    fun jump(messageId: String) {
        scope.launch { focus.focus(messageId, messages) }
    }

    /** Messages seen in a focused window count as read in rooms that track reads. */
    fun markSeen(seen: List<RoomMessage>) {
        // Rooms that keep saved messages, and an unknown room, record nothing.
        if (tracksReads(room.value)) seen.forEach(reads::saw)
    }

    /** A message that arrives while the reader follows the newest end is read at once. */
    fun inboundArrived(message: RoomMessage) {
        // Own messages, arrivals while the reader is away from the newest end, and rooms that
        // don't track reads are all skipped.
        if (message.author.isSelf || !edge.value.isFollowing || !tracksReads(room.value)) return
        reads.saw(message)
    }

    /** Each new sync point: the focused window takes the fresh messages, the markers their news. */
    suspend fun synced() {
        focus.refresh(messages)
        // Thread markers are refreshed only in group rooms, while the focused window refreshes in
        // every room.
        if (isGroup(room.value)) markers.refresh(messages)
    }

    /** Retries the deliveries that stalled while the sync was failing. */
    suspend fun retryFailed() {
        // Only Stalled deliveries are retried, one after another in list order; the others keep
        // their state.
        timeline.pending.value.filter { it.state == OutgoingMessage.State.Stalled }.forEach { timeline.retry(it.id) }
    }

    /** Takes a share addressed to this room once this room's conversation is on top. */
    suspend fun receiveShared() {
        // When claim gives null, nothing is handed to the composer.
        val items = services.shares.claim(route, services.navigator?.topRoute) ?: return
        composer.receive(items)
    }

    /** The composer's options for the room, its current turn and its agent. */
    internal fun composerOptions(state: TimelineState?, room: RoomInfo?, agent: ComposerAgentView): ComposerOptions {
        // The decision, the stop button and the hint all follow the state's current execution;
        // with no state there is no stop button and no hint.
        val execution = state?.currentExecution
        val decision = ComposerAgentDecision.of(room, execution, agent.profile)
        // A stop button exists only when a turn is running and the stopper grants a control for
        // it; pressing it calls stop on that turn.
        val stop = execution?.let { running ->
            stopper.control(running, agent.stopsRequested)?.let { control -> ComposerStop(control) { stop(running) } }
        }
        return ComposerOptions(
            blocked = decision.sendBlocked,
            stop = stop,
            room = room,
            commandsReady = decision.commandsReady,
            hint = state?.let { ExecutionInput.composerHint(it.executions.values, services.localizer) },
        )
    }

    /** A message changed here: the timeline and the focused window both take it. */
    private fun applied(message: RoomMessage) {
        // Both take the message, so a change shows in the feed and in a focused window alike.
        timeline.apply(message)
        focus.apply(message)
    }

    private fun forgotten(messageId: String) {
        timeline.forget(messageId)
        focus.forget(messageId)
    }

    override suspend fun post(request: SendRoomMessage, voice: Boolean): SendOutcome =
        try {
            // Failures become a delivery outcome instead of escaping to the composer.
            timeline.send(request, voice)
        } catch (cancelled: CancellationException) {
            // Rethrown so a cancelled send still cancels its coroutine rather than reading as a
            // failed delivery.
            throw cancelled
        } catch (failure: Exception) {
            DeliveryVerdict.outcome(ApiError.wrap(failure))
        }

    /**
     * Checks only the loaded messages, so a message outside the loaded history reports false.
     */
    override fun holds(messageId: String): Boolean = messages.any { it.id == messageId }

    override fun focusOn(messageId: String) = jump(messageId)

    /** This is the room's chat: a message is shown by jumping to it. */
    override fun showInChat(messageId: String?) {
        messageId?.let(::jump)
    }

    override fun close() {
        // The composer's recording and uploads end first, and only then does the context close.
        composer.recorder.cancel()
        composer.uploads.clear()
        context.close()
        val timelines = services.timelines
        // The release runs on the main scope, not this model's scope, which was just closed.
        services.mainScope.launch { releaseTimeline(timelines) }
    }

    companion object {
        /** Reads count in every known room except the saved messages. */
        fun tracksReads(room: RoomInfo?): Boolean = room != null && room.purpose != RoomInfoPurpose.Saved

        /** The runtime allocation matters where the room runs an agent. */
        fun watchesRuntime(room: RoomInfo?): Boolean = room?.canRunAgent == true

        /**
         * An unknown room counts as not a group.
         */
        fun isGroup(room: RoomInfo?): Boolean = room?.purpose == RoomInfoPurpose.Group

        /** The agent of an agent room, whose profile the composer follows. */
        fun ownAgentId(state: TimelineState?): String? {
            // Only agent rooms have an own agent; in any other room, or with no state, the result
            // is null.
            if (state?.room?.purpose != RoomInfoPurpose.Agent) return null
            // The first agent member is taken; an agent room with none gives null.
            return state.members.firstOrNull { it.kind == RoomMemberKind.Agent }?.id
        }

        /** [room] with the archive mark of the room list where there is one. */
        fun withArchiveMark(room: RoomInfo, archived: Boolean?): RoomInfo =
            if (archived == null) room else room.copy(archived = archived)

        /**
         * The first of the last [unread] messages from others, or null when nothing was unread or
         * the unread messages are not loaded.
         */
        fun firstUnread(state: TimelineState, unread: Long): String? {
            // An unread count of zero or below means nothing is unread.
            if (unread <= 0) return null
            // Thread replies and the viewer's own messages are left out.
            val fromOthers = state.messages.filter { it.threadRootId == null && !it.author.isSelf }
            // If fewer such messages are loaded than were unread, the first unread one is not
            // loaded, so the result is null.
            if (fromOthers.size < unread) return null
            // With 5 such messages [a, b, c, d, e] and unread 2, the index is 5 - 2 = 3, giving d;
            // the size check keeps toInt within range.
            return fromOthers[fromOthers.size - unread.toInt()].id
        }
    }
}
