/*
 * Checks the conversation feature's rules through plain JVM calls: feed assembly, finding the
 * first unread message, composer send and mention routing, message menus, quoting, continuing and
 * dismissing executions, bulk deletes and draft handling. Shared helpers build messages, timeline
 * states and an execution with fixed ids, so the expected values can be traced by hand. Models
 * that need services get in-memory stores, an unconfined scope and proxies that fail on any
 * unexpected call.
 */
package life.lifeos.feature.conversation

import java.io.File
import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.ContinueExecution
import life.lifeos.core.contracts.ExecutionContinuation
import life.lifeos.core.contracts.ExecutionOutcomeDismissal
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.VoiceModeReply
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.LogEvent
import life.lifeos.core.observability.LogSink
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.conversation.composer.AttachmentDraft
import life.lifeos.feature.conversation.composer.ComposerContext
import life.lifeos.feature.conversation.composer.ComposerModel
import life.lifeos.feature.conversation.composer.ComposerServices
import life.lifeos.feature.conversation.composer.ComposerRules
import life.lifeos.feature.conversation.logic.AnswerActionRules
import life.lifeos.feature.conversation.logic.ChosenAgent
import life.lifeos.feature.conversation.logic.GroupAddress
import life.lifeos.feature.conversation.logic.GroupAddressRefusal
import life.lifeos.feature.conversation.logic.HistoryEdge
import life.lifeos.feature.conversation.logic.MenuContext
import life.lifeos.feature.conversation.logic.MessageAction
import life.lifeos.feature.conversation.logic.MessageContent
import life.lifeos.feature.conversation.logic.MessageMenuRules
import life.lifeos.feature.conversation.logic.PinMark
import life.lifeos.feature.conversation.logic.QuotedText
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.logic.UnreadDivider
import life.lifeos.feature.conversation.logic.UnreadReach
import life.lifeos.feature.conversation.model.ContinuingRoom
import life.lifeos.feature.conversation.model.ConversationFeed
import life.lifeos.feature.conversation.model.ConversationModel
import life.lifeos.feature.conversation.model.DeleteRequest
import life.lifeos.feature.conversation.model.DismissingRoom
import life.lifeos.feature.conversation.model.ExecutionContinuer
import life.lifeos.feature.conversation.model.ExecutionDismisser
import life.lifeos.feature.conversation.model.FeedSources
import life.lifeos.feature.conversation.model.MessageBatch

/**
 * Each test builds its own collaborators; only the logger, localizer and group room are shared.
 */
class ConversationRulesTest {
    /**
     * The sink drops every event, so logging has no effect on the assertions.
     */
    private val logger = Logger("test", object : LogSink { override fun record(event: LogEvent) {} })
    /**
     * English is used for any complaint text the models produce.
     */
    private val localizer = Localizer(CatalogLocale.En)
    /**
     * Room "r" is a group, the room every state and model here refers to.
     */
    private val group = RoomInfo(avatar = RoomAvatarPresentation.Lifeos, id = "r", kind = RoomInfoKind.Group, purpose = RoomInfoPurpose.Group, title = "R")

    /**
     * Message n gets id "mn" and sequence "n". The seconds digit of the timestamp is n mod 10, so
     * message 12 is stamped "T10:00:02Z"; times only order within 0–9. A self message is authored
     * by "me", who matches the viewer, and an agent author gets the assistant role.
     */
    private fun message(
        n: Int,
        self: Boolean = false,
        kind: RoomMessageAuthorKind = RoomMessageAuthorKind.Person,
        day: String = "2024-05-01",
        text: String = "text $n",
    ) = RoomMessage(
        author = RoomMessageAuthor(displayName = if (self) "Me" else "Ann", id = if (self) "me" else "ann", isSelf = self, kind = kind),
        createdAt = "${day}T10:00:0${n % 10}Z",
        id = "m$n",
        role = if (kind == RoomMessageAuthorKind.Agent) RoomMessageRole.Assistant else RoomMessageRole.User,
        sequence = "$n",
        text = text,
    )

    /**
     * Wraps the messages in a snapshot of the group room with viewer "me" and no executions or
     * members. A non-null olderThan means older pages are still left.
     */
    private fun state(messages: List<RoomMessage>, olderThan: String? = null) = TimelineState(
        MainRoomSnapshot(
            executions = emptyList(),
            members = emptyList(),
            messages = messages,
            olderThan = olderThan,
            reactionCursor = "0",
            room = group,
            viewerPersonId = "me",
        ),
    )

    /**
     * Execution "e1" belongs to m1 and is completed. A null canContinue is used to check the
     * continue guard.
     */
    private fun execution(canContinue: Boolean? = true) =
        RoomExecution(canContinue = canContinue, id = "e1", messageId = "m1", startedAt = "2024-05-01T10:00:00Z", status = ExecutionStatus.Completed)

    /**
     * The expected ids follow from the history: m1 is on 05-01 and m2 on 05-02, m3 is a thread
     * reply and m4 a spoken-only reply, both hidden, so m5 on 05-02 gets no new day row.
     */
    @Test
    fun feedShowsTheRoomHistoryByDayWithTheUnreadDividerAndUnsentMessagesLast() {
        // m3 is a reply inside m1's thread.
        val reply = message(3).copy(threadRootId = "m1")
        // An agent reply that carries only a voice-mode reply.
        val spoken = message(4, kind = RoomMessageAuthorKind.Agent).copy(voiceModeReply = VoiceModeReply("s1"))
        val history = listOf(message(1), message(2, day = "2024-05-02"), reply, spoken, message(5, day = "2024-05-02"))
        // The unsent send shows up as "pending-c1" after its client request id.
        val unsent = OutgoingMessage("r", SendRoomMessage(clientRequestId = "c1", text = "hi"), Instant.EPOCH)
        // firstUnreadId "m5" puts the divider right before m5.
        val items = ConversationFeed.items(FeedSources(state(history), listOf(unsent), group, firstUnreadId = "m5")) { it.take(10) }
        // Thread replies stay in their thread and a spoken reply with nothing else is hidden; the
        // divider sits right above the first unread message and the unsent send comes last.
        assertEquals(
            listOf("day-m1", "m1", "day-m2", "m2", "unread-divider", "m5", "pending-c1"),
            items.map { it.id },
        )
        // Index 4 is the divider and index 5 the message it announces.
        assertTrue(items[5] is TimelineItem.Message && items[4] == UnreadDivider)
        // Without history yet, only the unsent sends show.
        assertEquals(listOf("pending-c1"), ConversationFeed.items(FeedSources(null, listOf(unsent), null)) { it }.map { it.id })
    }

    @Test
    fun openingFindsTheFirstUnreadMessageOrWaitsForIt() {
        // m2 is the viewer's own message, and olderThan marks older pages as left.
        val loaded = state(listOf(message(1), message(2, self = true), message(3), message(4)), olderThan = "m1")
        // Own messages never count as unread: two unread from others start at m3.
        assertEquals("m3", ConversationModel.firstUnread(loaded, 2))
        // An unread count of zero gives no first unread message.
        assertNull(ConversationModel.firstUnread(loaded, 0))
        // Only three messages are from others (m1, m3, m4), so an unread count of 9 can't be
        // placed and gives null.
        assertNull(ConversationModel.firstUnread(loaded, 9))
        // The same edge is reused for every opening check below.
        val edge = HistoryEdge(followDistance = 80.0, revealDistance = 200.0)
        // Before the room opened the first unread message may still come: nothing is marked seen.
        assertEquals(UnreadReach.Pending, ConversationFeed.reach(false, loaded))
        // The first unread "m9" isn't loaded, and with a pending reach nothing is marked seen.
        assertNull(edge.opened(loaded.messages, "m9", ConversationFeed.reach(false, loaded)).seenThrough)
        // Once opened with older pages left, nothing counts as seen; a loaded unread marks the rest.
        assertEquals(UnreadReach.Older, ConversationFeed.reach(true, loaded))
        // An Older reach gives the NOTHING_SEEN marker rather than null.
        assertEquals(HistoryEdge.NOTHING_SEEN, edge.opened(loaded.messages, "m9", UnreadReach.Older).seenThrough)
        // With m3 loaded as the first unread message, seenThrough is "2", the sequence of m2, the
        // message just before it.
        assertEquals("2", edge.opened(loaded.messages, "m3").seenThrough)
    }

    @Test
    fun composerSendsWhenThereIsSomethingToSendAndRoutesMentionsToReadyAgents() {
        // Text of only whitespace counts as nothing to send.
        assertFalse(ComposerRules.canSend("  ", emptyList(), sending = false))
        assertTrue(ComposerRules.canSend("hi", emptyList(), sending = false))
        // A send already in flight blocks another one.
        assertFalse(ComposerRules.canSend("hi", emptyList(), sending = true))
        // An attachment still uploading at half progress.
        val uploading = AttachmentDraft("d1", File("a.png"), "a.png", "image/png", 3, AttachmentDraft.State.Uploading(0.5))
        // An upload in progress blocks sending even though there is no text.
        assertFalse(ComposerRules.canSend("", listOf(uploading), sending = false))

        // Ada is a ready agent in room "r".
        val ada = RoomAgentSummary(createdAt = "t", id = "a1", name = "Ada", revision = "1", roomId = "r", status = AgentStatus.Ready)
        val chosen = ChosenAgent("a1", "Ada")
        // Mentioning the chosen agent by name with a question routes to that agent's id.
        assertEquals(GroupAddress.Agent("a1"), GroupAddress.resolve("@Ada when?", chosen, listOf(ada), null))
        // Without a mention the message goes to people, even with an agent chosen.
        assertEquals(GroupAddress.People, GroupAddress.resolve("when?", chosen, listOf(ada), null))
        // A mention with nothing after it is refused because the question is missing.
        assertEquals(GroupAddress.Refused(GroupAddressRefusal.QuestionMissing), GroupAddress.resolve("@Ada ", chosen, listOf(ada), null))
        // A null agent list means the agents are still loading.
        assertEquals(GroupAddress.Refused(GroupAddressRefusal.Loading), GroupAddress.resolve("@Ada hi", chosen, null, null))
        // If the listed agent no longer carries the chosen name, the address is refused as gone.
        assertEquals(GroupAddress.Refused(GroupAddressRefusal.Gone), GroupAddress.resolve("@Ada hi", chosen, listOf(ada.copy(name = "Bea")), null))
    }

    @Test
    fun messageMenuOffersWhatTheViewerMayDo() {
        // A plain group member: no manage rights, not a subscriber, pin state unknown, outside a
        // thread.
        val member = MenuContext(isGroup = true, canManage = false, isSubscriber = false, pin = PinMark.Unknown, inThread = false)
        val own = message(1, self = true)
        // The viewer's own message with the member context.
        val layout = MessageMenuRules.layout(own, member)
        // The quick row holds reply, copy text, forward and copy link, in that order.
        assertEquals(listOf(MessageAction.Reply, MessageAction.CopyText, MessageAction.Forward, MessageAction.CopyLink), layout.quick)
        // Delete is among the rows, and reactions are offered.
        assertTrue(MessageAction.Delete in layout.rows && layout.reacts)
        // A deleted message keeps only its link and deletion, with no quick row or reactions.
        val deleted = MessageMenuRules.layout(own.copy(deletedAt = "t"), member)
        // A deleted message gets no quick row.
        assertEquals(emptyList(), deleted.quick)
        // It keeps only copy link and delete, in that order.
        assertEquals(listOf(MessageAction.CopyLink, MessageAction.Delete), deleted.rows)
        // A channel subscriber can't reply.
        val subscriber = member.copy(isSubscriber = true)
        // The subscriber flag alone removes reply.
        assertFalse(MessageAction.Reply in MessageMenuRules.actions(message(2), subscriber))
        // An agent's answer gets the action bar, whose "more" menu leaves out what the bar shows.
        val answer = message(3, kind = RoomMessageAuthorKind.Agent)
        // The action bar shows for a live agent answer.
        assertTrue(AnswerActionRules.shows(answer))
        // It is hidden once the answer is deleted.
        assertFalse(AnswerActionRules.shows(answer.copy(deletedAt = "t")))
        // With a bar that forwards, copy text and forward are left out of the more menu.
        val more = AnswerActionRules.more(MessageMenuRules.layout(answer, member), barForwards = true)
        assertFalse(MessageAction.CopyText in more || MessageAction.Forward in more)
    }

    @Test
    fun quotesRoundTripAndSpokenRepliesPrintNoText() {
        // The composed quote is followed directly by the answer text.
        val quoted = QuotedText.compose("Ann", "first\n\nsecond") + "my answer"
        // Parsing the composed text must succeed here, so the non-null assertion holds.
        val parsed = QuotedText.parse(quoted)!!
        assertEquals("Ann", parsed.author)
        // The blank line between the two quoted paragraphs is kept as an empty entry.
        assertEquals(listOf("first", "", "second"), parsed.lines)
        // Text without a quote parses to null.
        assertNull(QuotedText.parse("no quote here"))
        val spoken = message(1, kind = RoomMessageAuthorKind.Agent).copy(voiceModeReply = VoiceModeReply("s"))
        // A spoken agent reply prints no text.
        assertEquals("", MessageContent.of(spoken).text)
        // A plain message keeps its text.
        assertEquals("text 2", MessageContent.of(message(2)).text)
    }

    @Test
    fun continuingGuardsRepeatsAndAlwaysRefreshes() = runBlocking {
        val complaints = mutableListOf<String>()
        var sent = 0
        var refreshed = 0
        // Begun for account "acc" so the intent ledger has an account to write under.
        val defaults = AccountDefaults("host", logger, MemoryKeyValueStore()).apply { begin("acc") }
        val room = ContinuingRoom(
            roomId = "r",
            localizer = localizer,
            logger = logger,
            intents = IntentLedger(defaults),
            send = { id: String, _: ContinueExecution -> sent++; if (sent > 1) throw ApiError.Decoding("x", "bad") else ExecutionContinuation(id, "m1") },
            refresh = { refreshed++ },
            complain = { complaints += it },
        )
        // The continuer is driven through the room's send, refresh and complain callbacks only.
        val continuer = ExecutionContinuer(room)
        // A null canContinue stops the attempt before any send.
        continuer.continueExecution(execution(canContinue = null))
        assertEquals(0, sent)
        // The first real attempt succeeds.
        continuer.continueExecution(execution())
        // After it: one send, one refresh, no complaint.
        assertEquals(listOf(1, 1, 0), listOf(sent, refreshed, complaints.size))
        // A refused continuation is complained about, the room still refreshes, and the guard is free again.
        continuer.continueExecution(execution())
        // After it: two sends, two refreshes, one complaint.
        assertEquals(listOf(2, 2, 1), listOf(sent, refreshed, complaints.size))
        // The continuing marker is cleared even after the failure.
        assertNull(continuer.continuing.value)
    }

    @Test
    fun dismissingDropsTheTurnOnlyOnceTheServerAgrees() = runBlocking {
        val dropped = mutableListOf<String>()
        val complaints = mutableListOf<String>()
        var refuse = true
        val room = DismissingRoom(
            roomId = "r",
            localizer = localizer,
            logger = logger,
            send = { id -> if (refuse) throw ApiError.Decoding("x", "bad") else ExecutionOutcomeDismissal("t", id, "r") },
            drop = { dropped += it },
            complain = { complaints += it },
        )
        // The dismisser is driven through the room's send, drop and complain callbacks.
        val dismisser = ExecutionDismisser(room)
        // The refused dismissal drops nothing.
        dismisser.dismiss(execution())
        assertEquals(emptyList(), dropped)
        // The refusal is complained about once.
        assertEquals(1, complaints.size)
        refuse = false
        // Once the server agrees, the same execution is dismissed again.
        dismisser.dismiss(execution())
        // Only now is "e1" dropped.
        assertEquals(listOf("e1"), dropped)
        // No dismissal is left pending after the agreed one.
        assertEquals(emptySet(), dismisser.requested.value)
    }

    @Test
    fun bulkDeletesGoOutInServerSizedRequests() {
        // 150 distinct own messages, so mayDeleteOthers doesn't filter any of them.
        val selected = (1..150).map { message(it, self = true) }
        val requests = MessageBatch.requests(DeleteRequest.of(selected, mayDeleteOthers = false))
        // With the limit of 100, 150 ids split into 100 and 50.
        assertEquals(listOf(100, 50), requests.map { it.messageIds.size })
        // Flattened, the requests give the selected ids in their original order.
        assertEquals(selected.map { it.id }, requests.flatMap { it.messageIds })
        // Text "secret" is cleared by the local deletion.
        val gone = MessageBatch.deletedForEveryone(message(1, text = "secret"))
        // The deleted copy is stamped and has empty text.
        assertTrue(gone.deletedAt != null && gone.text.isEmpty())
    }

    /** Interfaces the composer only holds at construction: setters are taken, anything else fails. */
    private inline fun <reified T> unused(): T = java.lang.reflect.Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java),
    ) { _, method, _ -> if (method.returnType == Void.TYPE) null else error(method.name) } as T

    /**
     * The composer is built with real draft storage and an unconfined dispatcher, so its saves
     * happen before each assertion.
     */
    @Test
    fun aComposerLeavingTheScreenKeepsTheNoteAppendedToItsDraftAndWritesPendingTyping() {
        // The draft store needs an account begun, as in the continuing check.
        val defaults = AccountDefaults("host", logger, MemoryKeyValueStore()).apply { begin("acc") }
        val store = ComposerDrafts(defaults)
        // Reading messenger or aiConsent throws, so any use of them fails the check; the sleeper
        // suspends until cancelled.
        val composerServices = object : ComposerServices {
            override val messenger: life.lifeos.core.sync.MessengerApi get() = error("unused")
            override val api = unused<life.lifeos.core.network.ApiClient>()
            override val logger = this@ConversationRulesTest.logger
            override val drafts = store
            override val intents = IntentLedger(defaults)
            override val accountDefaults = defaults
            override val toasts = ToastCenter()
            override val sleeper = life.lifeos.core.sync.Sleeper { awaitCancellation() }
            override val localizer = this@ConversationRulesTest.localizer
            override val aiConsent: life.lifeos.core.featurekit.consent.AiConsentGate get() = error("unused")
            override suspend fun invalidateMessenger() {}
            override fun pausePlayback() {}
        }
        // An unconfined scope runs launched work on the calling thread up to its first suspension.
        val composer = ComposerModel("r", null, object : ComposerContext {
            override val services = composerServices
            override val scope = CoroutineScope(Dispatchers.Unconfined)
            override val io = Dispatchers.Unconfined
            override val intake = unused<life.lifeos.core.featurekit.files.AttachmentIntake>()
            override fun newRecorder() = unused<life.lifeos.core.featurekit.composer.VoiceCapture>()
        })
        // The artifact viewer appends a note while the composer's field is still empty.
        assertTrue(store.append("> hello world", "r"))
        // Flushing with the field still empty keeps the appended note instead of wiping it.
        composer.flushDraft()
        assertEquals("> hello world", store.text("r"))
        // Once text is typed, the next flush writes that text over the note.
        composer.updateText("typed")
        composer.flushDraft()
        assertEquals("typed", store.text("r"))
        // Replying to one message while editing another puts the draft back, not the edited text.
        composer.startEditing(message(1))
        // Starting a reply to m2 while editing leaves edit mode.
        composer.reply(message(2))
        // The field holds the draft "typed" again, not m1's text.
        assertEquals("typed", composer.text.value)
    }
}
