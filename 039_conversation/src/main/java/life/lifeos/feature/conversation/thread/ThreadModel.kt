package life.lifeos.feature.conversation.thread

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.UiLiveSessions
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.messenger.RoomHold
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.DeliveryVerdict
import life.lifeos.core.sync.SendOutcome
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.conversation.composer.ComposerModel
import life.lifeos.feature.conversation.composer.ComposerSurroundings
import life.lifeos.feature.conversation.composer.MessageSender
import life.lifeos.feature.conversation.logic.ChatPath
import life.lifeos.feature.conversation.logic.ChatPlace
import life.lifeos.feature.conversation.logic.HistoryEdge
import life.lifeos.feature.conversation.logic.ThreadExit
import life.lifeos.feature.conversation.message.AnswerArrivals
import life.lifeos.feature.conversation.message.answerLiveSessions
import life.lifeos.feature.conversation.model.ChatSurface
import life.lifeos.feature.conversation.model.FocusSlot
import life.lifeos.feature.conversation.model.FocusTarget
import life.lifeos.feature.conversation.model.LinkOpener
import life.lifeos.feature.conversation.model.MessageActions
import life.lifeos.feature.conversation.model.MessageHooks
import life.lifeos.feature.conversation.model.ModelContext
import life.lifeos.feature.conversation.model.PinsModel
import life.lifeos.feature.conversation.model.ReadTracker
import life.lifeos.feature.conversation.model.ScreenModel

/**
 * A reply thread shown as its own screen, with its own feed alongside the room's hold.
 */
class ThreadModel(
    route: ConversationRoute,
    val rootId: String,
    val context: ModelContext,
) : ScreenModel,
    ChatSurface,
    MessageSender {
    /** The room the thread belongs to. */
    val roomId: String = route.roomId

    override val services: AppServices
        get() = context.services

    override val scope: CoroutineScope
        get() = context.scope

    /** The thread's own timeline. */
    val feed = ThreadFeed(roomId, rootId, AppThreadServices(context.services))

    /** The room's hold, started with the thread and released on close. */
    val hold = RoomHold(roomId, context.services.timelines)

    internal val composer = ComposerModel(roomId, rootId, context)

    internal val reads = ReadTracker(roomId, rootId, services = context.services, scope = context.scope)

    val pins = PinsModel(roomId, context.services)

    val actions = MessageActions(roomId, rootId, pins, context)

    /** Live answer sessions for this thread. */
    internal val liveSessions: UiLiveSessions = answerLiveSessions(context)

    /**
     * Reads the feed's last message at call time, not at construction.
     */
    internal val arrivals = AnswerArrivals { messages.lastOrNull() }

    internal val links = LinkOpener(this)

    val focus = FocusSlot()

    val edge = MutableStateFlow(
        HistoryEdge(
            followDistance = LayoutMetrics.historyFollowDistance.value.toDouble(),
            revealDistance = LayoutMetrics.historyRevealDistance.value.toDouble(),
        ),
    )

    override val tracksPending = false

    val messages: List<RoomMessage>
        get() = feed.state.value?.messages ?: emptyList()

    val room: RoomInfo?
        get() = feed.state.value?.room ?: services.rooms.room(roomId)?.info

    /** The room's timeline state, as held by the room hold. */
    val roomState: TimelineState?
        get() = hold.state.value

    override val place: ChatPlace
        get() = ChatPlace(roomId, rootId)

    init {
        route.focusMessageId?.let(focus::aim)
        // The composer sends through this model's post, which targets the thread's room.
        composer.sender = this
        // Rebuilt on each call, so the composer always sees the current room and members.
        composer.surroundings = {
            ComposerSurroundings(room, roomState?.members ?: emptyList(), roomState?.viewerPersonId)
        }
        composer.onEdited = feed::apply
        actions.hooks =
            MessageHooks(
                room = { room },
                apply = feed::apply,
                reply = composer::reply,
                edit = composer::startEditing,
                forget = feed::forget,
            )
    }

    suspend fun start() {
        // The room hold runs beneath the thread's own feed.
        scope.launch { hold.start() }
        scope.launch { feed.followRollbacks() }
        // Unlike the two launches above, this call is awaited, so the checks below see the feed
        // after it has started.
        feed.start()
        // Arrivals are marked opened only when the feed actually produced a state.
        if (feed.state.value != null) arrivals.opened()
        // A message targeted on entry is revealed once the feed has started.
        focus.target.value?.let(::locate)
        // Pins are only loaded for group rooms.
        if (room?.purpose == RoomInfoPurpose.Group) pins.load()
    }

    fun refresh() {
        scope.launch { feed.refresh() }
    }

    fun loadOlder() {
        scope.launch { feed.loadOlder() }
    }

    /** Reveals the targeted message; if it can't be found, drops the target and reports it. */
    private fun locate(target: FocusTarget) {
        scope.launch {
            // A revealed target stays aimed. Only a target that can't be found is consumed.
            if (feed.reveal(target.messageId)) return@launch
            focus.consume(target)
            services.toasts.show(services.localizer.failureText("unknown_message"), ToastCenter.Kind.Error)
            services.logger.warning(
                "thread_focus_missing",
                mapOf("room" to roomId, "thread" to rootId, "message" to target.messageId),
            )
        }
    }

    fun open(messageId: String) = links.open(ChatPath(roomId, messageId, rootId))

    /** Leaves the thread for the room's chat, at the given message if there is one. */
    override fun showInChat(messageId: String?) {
        // With no navigator, nothing happens.
        val navigator = services.navigator ?: return
        // The exit depends on whether the room's chat already lies beneath the thread on the back
        // stack.
        when (val exit = ChatPlace.exit(messageId, hold.chatBeneath)) {
            ThreadExit.Back -> navigator.back()

            ThreadExit.ReplaceWithChat -> {
                // Pops the thread first, so the pushed chat replaces it rather than stacking on
                // top.
                navigator.back()
                navigator.push(ConversationRoute(roomId))
            }

            is ThreadExit.ShowInChat -> {
                navigator.back()
                navigator.showMessage(exit.messageId, roomId)
            }
        }
    }

    /** Sends into the room and applies the accepted message to the thread. */
    override suspend fun post(
        request: SendRoomMessage,
        voice: Boolean,
    ): SendOutcome =
        try {
            val accepted = services.messenger.send(roomId, request)
            // The accepted message is applied at once, so it shows before the reload finishes.
            feed.apply(accepted.message)
            // Launched so the send outcome returns without waiting for the feed to reload.
            scope.launch { feed.invalidate() }
            SendOutcome.Accepted(accepted)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            DeliveryVerdict.outcome(ApiError.wrap(failure))
        }

    /** Whether the thread holds this message id — its root or one of its replies. */
    override fun holds(messageId: String): Boolean = messageId == rootId || messages.any { it.id == messageId }

    /** Aims focus at a message and walks to it. */
    override fun focusOn(messageId: String) {
        locate(focus.aim(messageId))
    }

    override fun close() {
        composer.recorder.cancel()
        composer.uploads.clear()
        feed.close()
        context.close()
        // The release runs on the main scope rather than this model's scope, so it is not tied to
        // the context that was just closed above.
        services.mainScope.launch { hold.release() }
    }
}
