/*
 * Drives the chat feature's models (composer, pins, reminders, context, message commands, saving
 * and join) against a local stub server where two signed-in sides have linked Telegram accounts.
 * Each test acts through a model, then checks the result through the dialogs API from the other
 * side. Field initialisers run in order: the server starts, Ann and Bob sign in and link by phone,
 * then the chat is opened both ways. All model work is launched into one scope, and settle waits
 * on that scope until every job has finished or is parked in forever.
 */
package life.lifeos.feature.telegramchat

import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.time.Instant
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.OpenTelegramChat
import life.lifeos.core.contracts.StartTelegramLoginPhone
import life.lifeos.core.contracts.TelegramAttachmentMode
import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramCommandKind
import life.lifeos.core.contracts.TelegramCommandState
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramDeletion
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramDialogSource
import life.lifeos.core.contracts.TelegramImport
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramOpenedChat
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.featurekit.files.FileIntake
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.network.ImageEncoding
import life.lifeos.core.network.ImageFrame
import life.lifeos.core.network.ImageHeader
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.telegram.MemoryTelegramIntents
import life.lifeos.core.telegram.TelegramAccount
import life.lifeos.core.telegram.TelegramChat
import life.lifeos.core.telegram.TelegramClock
import life.lifeos.core.telegram.TelegramCommands
import life.lifeos.core.telegram.TelegramDialogsApi
import life.lifeos.core.telegram.TelegramImportOutcome
import life.lifeos.core.telegram.TelegramImportRequest
import life.lifeos.core.telegram.TelegramImports
import life.lifeos.core.telegram.TelegramLoginApi
import life.lifeos.core.telegram.TelegramLookupApi
import life.lifeos.core.telegram.TelegramMediaApi
import life.lifeos.core.telegram.TelegramMediaKey
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.core.telegram.TelegramMessagesApi
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramProfiles
import life.lifeos.core.telegram.TelegramTypingSignal
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.core.telegram.TelegramWrites
import life.lifeos.feature.telegramchat.logic.ForwardOrigins
import life.lifeos.feature.telegramchat.logic.MessageAction
import life.lifeos.feature.telegramchat.logic.MessageMenuRules
import life.lifeos.feature.telegramchat.logic.MessagePlace
import life.lifeos.feature.telegramchat.logic.OriginTarget
import life.lifeos.feature.telegramchat.logic.SavedPick
import life.lifeos.feature.telegramchat.logic.SavedRefusal
import life.lifeos.feature.telegramchat.logic.SavedSelection
import life.lifeos.feature.telegramchat.model.AttachmentPorts
import life.lifeos.feature.telegramchat.model.ChatAttachments
import life.lifeos.feature.telegramchat.model.ChatComposerModel
import life.lifeos.feature.telegramchat.model.ChatContext
import life.lifeos.feature.telegramchat.model.ChatJoin
import life.lifeos.feature.telegramchat.model.ChatPins
import life.lifeos.feature.telegramchat.model.ChatReminders
import life.lifeos.feature.telegramchat.model.ChatSaving
import life.lifeos.feature.telegramchat.model.ContextSourceAdapter
import life.lifeos.feature.telegramchat.model.ContextView
import life.lifeos.feature.telegramchat.model.JoinSource
import life.lifeos.feature.telegramchat.model.LiveChatWrites
import life.lifeos.feature.telegramchat.model.MessageCommands
import life.lifeos.feature.telegramchat.model.OutgoingSink
import life.lifeos.feature.telegramchat.model.PinsSource
import life.lifeos.feature.telegramchat.model.ReminderClock
import life.lifeos.feature.telegramchat.model.ReminderDraft
import life.lifeos.feature.telegramchat.model.ReminderSource
import life.lifeos.feature.telegramchat.view.InviteLinkTaps
import life.lifeos.stubs.server.MessengerJobTest
import life.lifeos.stubs.server.StubServer

/**
 * The chat's jobs through its own models over the real Telegram client, as two people with linked
 * Telegram accounts use it against the local server.
 */
class TelegramChatRulesTest {
    private val localizer = Localizer(CatalogLocale.En)
    /**
     * Every model's launched job is a child of this SupervisorJob, which is what settle counts.
     * Because it is a supervisor, a failing child does not cancel its siblings.
     */
    private val jobs = SupervisorJob()
    /**
     * Unconfined runs launched coroutines on the calling thread up to their first suspension. Work
     * that resumes later runs on whatever thread resumes it, so tests must call settle instead of
     * assuming a call has finished.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined + jobs)
    /**
     * Counts coroutines currently inside forever. settle treats these as idle rather than
     * unfinished.
     */
    private val parked = AtomicInteger()

    /** A wait that lasts until it is cancelled, counted while it lasts. */
    private val forever = Sleeper {
        // Counted before suspending, so settle never sees a waiting job as busy.
        parked.incrementAndGet()
        // The decrement sits in finally, so a cancelled wait stays counted until its cleanup runs.
        try { awaitCancellation() } finally { parked.decrementAndGet() }
    }
    /**
     * One queue is shared by both sides' mail, and it is read in arrival order. Ann's sign-in and
     * login therefore finish before Bob's start, which keeps each side taking only its own mails.
     */
    private val mails = LinkedBlockingQueue<String>()
    /**
     * Started while the test instance is built, before the sides below use its origin.
     */
    private val server = StubServer(mail = mails::put).apply { start(0) }
    /**
     * Ann is declared before Bob, so she signs in and links first. The phone numbers must differ:
     * chats are opened by phone, and the login request id includes it.
     */
    private val ann = Side("ann@example.test", "+15550001")
    private val bob = Side("bob@example.test", "+15550002")

    // Each opens the chat with the other by phone, so it stands in both lists.
    private val chat = ann.chatWith(bob)
    /**
     * Bob's own view of the same conversation, used where Bob must send or read.
     */
    private val bobsChat = bob.chatWith(ann)
    /**
     * Captured once: the fixed Clock and the reminder clock both return it, so reminder times are
     * exact offsets from it.
     */
    private val now = Instant.now()

    /**
     * Stops the stub server after each test.
     */
    @AfterTest
    fun close() = server.close()

    /**
     * Waits until every job the models launched has finished, or waits in [forever]. A cancelled
     * wait counts as parked until its `finally` runs, so jobs are counted until they complete, not
     * only while active: the job that replaced it is then waited for until it parks too.
     */
    private suspend fun settle() = withTimeout(10.seconds) {
        // Returns once unfinished children do not outnumber parked waits. For example, 3
        // unfinished with 2 parked keeps polling every 5 ms, while 2 and 2 returns. A job that
        // neither ends nor parks fails the test after 10 seconds with a timeout.
        while (jobs.children.count { !it.isCompleted } > parked.get()) delay(5)
    }

    @Test
    fun sendsTextWithAFileThenEditsItAndKeepsTheDraftWhenRefused() = runBlocking<Unit> {
        // Filled by the OutgoingSink each time the composer reports an accepted send.
        val accepted = mutableListOf<TelegramOutgoing>()
        // Filled only by the attachment port's refuse callback, so it stays separate from composer
        // failures.
        val refusals = mutableListOf<String>()
        val dir = Files.createTempDirectory("telegram-chat").toFile()
        // Uploads go through Ann's API with a fixed upload key; Bob later fetches the bytes
        // through his own API.
        val media = TelegramMediaApi(ann.client.api, TelegramAccount.Earliest)
        // upload wraps the uploaded file in Accepted; describe turns a write failure into text, or
        // an empty string when writeFailure gives none.
        val ports = AttachmentPorts(
            upload = { file -> TelegramWrite.Accepted(media.upload(file, "upload-key")) },
            describe = { localizer.writeFailure(it).orEmpty() },
            refuse = { refusals += it },
        )
        // NoImages throws if reached, so this intake must handle the plain-text attachment without
        // the image codec. The shared scope makes attachment work visible to settle.
        val attachments = ChatAttachments(FileIntake(dir, NoImages, 1_000_000L, ann.client.logger), ports, localizer, scope, Dispatchers.Unconfined)
        // The empty Sleeper returns at once, so typing-signal pauses never hold a job open.
        val signal = TelegramTypingSignal(TelegramDialogsApi(ann.client.api, TelegramAccount.Earliest), chat.peer, TelegramClock(Clock, Sleeper {}), ann.hints)
        // The composer's writes go to Ann's chat with Bob. Accepted sends land in the list above,
        // and failures are described by the same localizer mapping.
        val composer = ChatComposerModel(LiveChatWrites(chat, signal), object : OutgoingSink { override fun accepted(outgoing: TelegramOutgoing) { accepted += outgoing } }, { localizer.writeFailure(it).orEmpty() }, scope, attachments)

        // An empty draft is not sent.
        composer.send()
        // Settling first means the emptiness check below cannot pass only because a send was still
        // running.
        settle()
        assertTrue(bob.messages().isEmpty())

        // The content opener is a lambda, so the bytes are read only when the intake consumes the
        // file.
        attachments.add(listOf(IncomingContent("notes.txt", "text/plain") { ByteArrayInputStream("hello".encodeToByteArray()) }), TelegramAttachmentMode.Auto)
        // Lets the launched upload finish before text is typed and sent.
        settle()
        // The surrounding spaces are trimmed on send, as the caption check below shows.
        composer.updateText("  see the file  ")
        composer.send()
        settle()
        // Bob reads it as an incoming file with its caption, and gets its bytes.
        val got = bob.messages().single()
        // From Bob's side the message is incoming, so outgoing is false.
        assertFalse(got.outgoing)
        assertEquals("see the file", got.text)
        assertEquals(TelegramMediaKind.Document, got.media?.kind)
        // Bob parses the file key from the message media and downloads it through his own account,
        // proving the uploaded bytes reached him.
        assertEquals("hello", TelegramMediaApi(bob.client.api, TelegramAccount.Earliest).bytes(TelegramMediaKey.parse(got.media!!.file!!.key)!!).body.decodeToString())
        assertEquals("see the file", accepted.single().text)
        // A successful send clears the text and the attachment drafts.
        assertEquals("", composer.text.value)
        assertTrue(attachments.drafts.value.isEmpty())

        // Editing the sent message changes what Bob reads, and leaves the composer empty.
        composer.edit(ann.messages(bob).last())
        // After edit, updateText changes the draft for the message being edited, and send replaces
        // its text instead of posting a new one.
        composer.updateText("see the new file")
        composer.send()
        settle()
        assertEquals("see the new file", bob.messages().last().text)
        // The edit state is cleared once the edit has been sent.
        assertNull(composer.status.value.editing)

        // A send to someone Ann blocked is refused: the text stays, and the reason shows.
        chat.act(TelegramChatAction.Block)
        // Ann has blocked Bob through the chat action just before this line, so this send is
        // refused by the server.
        composer.updateText("again")
        composer.send()
        settle()
        assertEquals("again", composer.text.value)
        // A refused send leaves the text in place, sets failure and clears sending.
        assertNotNull(composer.status.value.failure)
        assertFalse(composer.status.value.sending)
        // The refusal came from the write, not from an attachment, so the port's refuse callback
        // never ran.
        assertTrue(refusals.isEmpty())
    }

    @Test
    fun pinsToggleByWhatIsPinnedAndCycleThroughTheBar() = runBlocking<Unit> {
        // Sent directly through the chat, not the composer, so these messages exist before the
        // pins model is built.
        chat.send("first")
        chat.send("second")
        // Adapts the chat's pin calls to the model's source interface.
        val pins = ChatPins(object : PinsSource {
            override suspend fun pinned() = chat.pinned()
            override suspend fun pin(messageId: Long, pinned: Boolean) = chat.pin(messageId, pinned)
        }, localizer, scope)
        // Destructures the first two messages in the order the dialogs API lists them, which is
        // first then second.
        val (first, second) = ann.messages(bob)
        pins.toggle(first)
        settle()
        pins.toggle(second)
        settle()
        // Settling after each toggle keeps the two pins from racing, so they list in pin order.
        assertEquals(listOf("first", "second"), pins.state.value.messages.map { it.text })
        // The bar shows one pin at a time and hands back the one it showed.
        assertEquals(first.id, pins.advance())
        assertEquals(second.id, pins.advance())
        assertEquals(first.id, pins.state.value.shown?.id)
        // A pinned message unpins.
        pins.toggle(first)
        settle()
        assertEquals(listOf("second"), pins.state.value.messages.map { it.text })
        // A message deleted meanwhile can't be pinned: the list stays and says why.
        chat.delete(listOf(first.id), everyone = true)
        pins.toggle(first)
        settle()
        assertEquals(listOf("second"), pins.state.value.messages.map { it.text })
        // The refusal leaves the pin list unchanged and sets the notice instead.
        assertNotNull(pins.notice.value)
    }

    @Test
    fun remindersScheduleListAndSendOrDelete() = runBlocking<Unit> {
        // Adapts the chat's scheduled-message calls to the reminder model. Each draft's optional
        // reply target is passed along.
        val reminders = ChatReminders(object : ReminderSource {
            override suspend fun schedule(draft: ReminderDraft, sendAt: Instant) = chat.schedule(draft.text, sendAt, draft.replyTo)
            override suspend fun sendNow(messageIds: List<Long>) = chat.sendScheduledNow(messageIds)
            override suspend fun delete(messageIds: List<Long>) = chat.deleteScheduled(messageIds)
            override suspend fun scheduled() = chat.scheduled()
        }, ReminderClock({ now }, forever), localizer, scope)
        // Counts schedule callbacks, which run only for accepted reminders.
        var done = 0
        // An hour ahead of the fixed now. The next one is two hours ahead, so the list orders them
        // call mom, then water plants.
        reminders.schedule(ReminderDraft("call mom", null), now.plusSeconds(3600)) { done++ }
        settle()
        reminders.schedule(ReminderDraft("water plants", null), now.plusSeconds(7200)) { done++ }
        settle()
        assertEquals(2, done)
        assertEquals(listOf("call mom", "water plants"), reminders.state.value.messages.map { it.text })
        // Sending the first reminder now delivers it to Bob at once and leaves only the other
        // scheduled.
        reminders.sendNow(reminders.state.value.messages.first())
        settle()
        assertEquals(listOf("call mom"), bob.messages().map { it.text })
        // Deletes the last scheduled reminder, which empties the list without raising a failure.
        reminders.delete(reminders.state.value.messages.single())
        settle()
        assertTrue(reminders.state.value.messages.isEmpty())
        assertNull(reminders.state.value.failure)
        // A time already past is refused, and nothing is listed.
        reminders.schedule(ReminderDraft("too late", null), now.minusSeconds(60)) { done++ }
        settle()
        // done stays at 2, so the callback never ran for the past-time reminder.
        assertEquals(2, done)
        assertTrue(reminders.state.value.messages.isEmpty())
        // Stops the reminder model at the end of the test.
        reminders.stop()
    }

    @Test
    fun contextOpensAroundTheTargetOrSaysItIsGone() = runBlocking<Unit> {
        // Ann sends three messages, so Bob's view holds a, b and c in that order.
        listOf("a", "b", "c").forEach { chat.send(it) }
        // Runs on Bob's chat, so the target ids are the ones Bob reads.
        val context = ChatContext(ContextSourceAdapter(bobsChat), localizer, scope)
        val (a, b, c) = bob.messages()
        context.open(b.id)
        settle()
        val ready = assertIs<ContextView.Ready>(context.view.value)
        // Opening around b returns the messages on both sides of it, and here that is all three.
        assertEquals(listOf(a.id, b.id, c.id), ready.messages.map { it.id })
        // An id 77 past the newest message, which no message in this chat has.
        context.open(c.id + 77)
        settle()
        val missing = assertIs<ContextView.Failed>(context.view.value)
        // A missing target is final, so the view offers no retry.
        assertFalse(missing.mayRetry)
        // Closing the context returns the view to the live feed.
        context.close()
        assertEquals(ContextView.Live, context.view.value)
    }

    @Test
    fun deleteSaveAndReactReachTheOtherSide() = runBlocking<Unit> {
        // Ann sends one message and Bob one, so Ann's list reads mine, then theirs.
        chat.send("mine")
        bobsChat.send("theirs")
        val (mine, theirs) = ann.messages(bob)
        val commands = MessageCommands(chat, localizer, scope)
        // Ann deletes her message for Bob too.
        commands.askDelete(mine, saved = false)
        // The scope is chosen before confirming, so the confirmed deletion reaches Bob too.
        commands.deleteForEveryone(true)
        commands.confirmDelete()
        settle()
        assertEquals(listOf("theirs"), bob.messages().map { it.text })
        commands.react(theirs, "👍")
        settle()
        // From Bob's side, Ann's reaction is not one he chose. Filtering out chosen reactions
        // therefore leaves exactly hers.
        assertEquals(listOf("👍"), bob.messages().single().reactions.filter { !it.chosen }.map { it.emoji })

        // Saved to Ann's Saved Messages; a message no longer there is refused.
        val saving = ChatSaving(chat::save, localizer, scope)
        // Saves Bob's message to Ann's Saved Messages, which Ann reads as her chat with her own
        // peer.
        saving.save(listOf(theirs.id))
        settle()
        assertFalse(assertNotNull(saving.note.value).isError)
        assertEquals(listOf("theirs"), ann.messages(ann).map { it.text })
        // Ann's own message was deleted for everyone earlier in this test, so saving it fails with
        // an error note.
        saving.save(listOf(mine.id))
        settle()
        assertTrue(assertNotNull(saving.note.value).isError)
    }

    @Test
    fun chosenMessagesImportIntoALifeOsRoom() = runBlocking<Unit> {
        bobsChat.send("Minutes: we ship on Monday")
        // The id of Ann's main LifeOS room, into which the chosen Telegram messages are copied.
        val room = ann.client.messenger.mainRoom().room.id
        val imports = TelegramImports(ann.client.api, ann.writes, ann.hints)
        // Imports every message Ann sees in her chat with Bob, which here is Bob's single message.
        val request = TelegramImportRequest(roomId = room, peer = bob.peer, messageIds = ann.messages(bob).map { it.id })
        val started = assertIs<TelegramWrite.Accepted<TelegramImport>>(imports.start(request))
        // The import is started first, then awaited until it reports Done.
        assertIs<TelegramImportOutcome.Done>(imports.await(started.value) {})
        assertTrue(ann.client.messenger.room(room).messages.any { it.text == "Minutes: we ship on Monday" })
    }

    @Test
    fun joinIsOfferedWhereTheAccountCannotPostAndWithdrawnOnceJoined() = runBlocking<Unit> {
        var reloaded = 0
        var joined = false
        // One finished command status is reused as the result of both the profile and the join
        // calls.
        val done = TelegramWrite.Accepted(TelegramCommandStatus(id = "c", kind = TelegramCommandKind.Chat, state = TelegramCommandState.Done))
        val join = ChatJoin(object : JoinSource {
            // A channel profile in which the account is not a member.
            override suspend fun profile() = TelegramWrite.Accepted(
                done.value.copy(result = TelegramChatProfile(blocked = false, contact = false, member = false, muted = false, peer = "channel-7", peerKind = TelegramPeerKind.Channel, title = "News", username = "news")),
            )
            override suspend fun join() = done.also { joined = true }
        }, { reloaded++ }, localizer, scope)
        // The followed feed's dialog cannot send, which is what makes the model offer joining.
        join.follow(MutableStateFlow(TelegramMessageFeedState(dialog(canSend = false))))
        settle()
        assertTrue(join.state.value.offered)
        join.join()
        settle()
        assertTrue(joined)
        // A successful join triggers exactly one reload through the callback, and the offer is
        // withdrawn.
        assertEquals(1, reloaded)
        assertFalse(join.state.value.offered)
    }

    @Test
    fun menuSelectionOriginsAndLinksFollowTheirRules() {
        // The same peer string as the here origin below, so that origin counts as this chat.
        val peer = TelegramPeer.parse("user-42") as TelegramPeer.Account
        // Outgoing makes the message editable. Its id 1 is in the pinned set, so the menu offers
        // Unpin instead of Pin.
        val own = message(1, "hi", outgoing = true)
        val place = MessagePlace(canSend = true, saved = false, pinned = setOf(1L), imports = false, premium = false)
        assertEquals(
            listOf(MessageAction.Reply, MessageAction.Edit, MessageAction.Unpin, MessageAction.Copy, MessageAction.Forward, MessageAction.Save, MessageAction.Delete),
            MessageMenuRules.actions(own, place),
        )
        // Protected messages are neither copied, forwarded nor saved; read-only chats offer no reply.
        val locked = own.copy(protected = true, editable = false, pinnable = null, deletion = TelegramDeletion.Absent)
        // The locked message is protected, not editable, has no pin state and cannot be deleted,
        // and the chat cannot send. With all of that, no action is left.
        assertEquals(emptyList(), MessageMenuRules.actions(locked, place.copy(canSend = false)))

        // The saved-messages picker takes at most ten files.
        var selection = SavedSelection()
        // The id is the selection key; the other fields only describe the file.
        fun file(id: Long) = SavedPick(id, "", "f$id.pdf", TelegramMediaKind.Document, "2024-05-01T10:00:00Z")
        // Fills the selection with ids 0 through 9, ten files in all.
        repeat(10) { selection = selection.toggled(file(it.toLong())) }
        val eleventh = file(10)
        // An eleventh file is refused with the file-count reason.
        assertIs<SavedRefusal.Files>(selection.refusal(eleventh))
        // Toggling the eleventh anyway leaves the count at ten.
        assertEquals(10, selection.toggled(eleventh).files)
        // Toggling an already chosen id removes it.
        assertFalse(0L in selection.toggled(file(0)))

        // A forwarded origin in this chat opens in place; elsewhere it opens its own chat.
        assertEquals(OriginTarget.Here(4), ForwardOrigins.target(origin("user-42", 4.0), peer, "acc"))
        // The message id arrives as the Double 9.0 and reaches the route as the Long 9, next to
        // the peer and the account id given.
        val away = assertIs<OriginTarget.Elsewhere>(ForwardOrigins.target(origin("channel-7", 9.0), peer, "acc"))
        assertEquals(listOf("channel-7", 9L, "acc"), listOf(away.route.peer, away.route.messageId, away.route.accountId))

        // Invite links go to the join screen, everything else to the system.
        val joined = mutableListOf<String>()
        val opened = mutableListOf<String>()
        // Records the links handed to the system instead of opening them.
        val taps = InviteLinkTaps(object : androidx.compose.ui.platform.UriHandler {
            override fun openUri(uri: String) { opened += uri }
        }, join = { joined += it })
        // The trailing space is dropped before the link reaches the join callback.
        taps.openUri("https://t.me/+AbCdEf123 ")
        taps.openUri("https://example.com")
        // Only the invite link went to join, and the other link went to the system handler.
        assertEquals(listOf("https://t.me/+AbCdEf123"), joined)
        assertEquals(listOf("https://example.com"), opened)
    }

    /**
     * The contract types the forwarded message id as a Double, hence the 4.0 and 9.0 above.
     */
    private fun origin(peer: String, id: Double) =
        life.lifeos.core.contracts.TelegramForwardOriginOrigin(messageId = id, peer = peer)

    /**
     * A channel dialog with nothing unread, where only canSend varies.
     */
    private fun dialog(canSend: Boolean) = TelegramDialog(
        archived = false, canSend = canSend, kind = TelegramPeerKind.Channel, markedUnread = false, muted = false,
        peer = "channel-7", pinned = false, source = TelegramDialogSource.Account, title = "News", unreadCount = 0,
        unreadMentions = 0, unreadReactions = 0,
    )

    /**
     * Builds a message that can be pinned and deleted for everyone, and is editable only when
     * outgoing.
     */
    private fun message(id: Long, text: String, outgoing: Boolean = false, sentAt: String = "2024-05-01T10:00:00Z") = TelegramMessage(
        deletion = TelegramDeletion.Everyone, editable = outgoing, id = id, mentioned = false, outgoing = outgoing,
        pinnable = true, protected = false, reactions = emptyList(), read = true, sentAt = sentAt, text = text,
    )

    /** One person: signed in to the app, with a Telegram account linked by phone. */
    private inner class Side(email: String, val phone: String) {
        val client = MessengerJobTest.Client(server.origin)
        // Hint watching waits in forever, so its long-running job counts as parked for settle.
        val hints = HubWatchParts(SyncHub(), forever, client.logger, scope)
        private val lookup = TelegramLookupApi(client.api, TelegramAccount.Earliest)
        // Writes record intents in memory and track commands through this side's lookup API.
        val writes = TelegramWrites(MemoryTelegramIntents(), TelegramCommands(lookup, hints), client.logger)
        // Runs at construction: sign in, start a phone login, then read one mail that holds both
        // the login code and the password.
        val peer: String = runBlocking {
            client.signIn(email, mails)
            val logins = TelegramLoginApi(client.api)
            val login = logins.start(StartTelegramLoginPhone(clientRequestId = "login-$phone", phone = phone))
            val sent = mails.take()
            // Both the code and the password are cut from the same mail, so it must contain both
            // lines.
            logins.code(login.id, Regex("Login code: (\\d+)").find(sent)!!.groupValues[1])
            "user-" + logins.password(login.id, Regex("password: (\\d+)").find(sent)!!.groupValues[1]).accountId
        }

        fun chatWith(other: Side): TelegramChat = runBlocking {
            // Opens the chat by the other side's phone and checks that the server resolved it to
            // that side's peer.
            val opened = lookup.openChat(OpenTelegramChat(clientRequestId = "open-${other.peer}", phone = other.phone))
            assertEquals(other.peer, (opened.result as TelegramOpenedChat).peer)
            chat(other)
        }

        // Builds the chat client without opening anything on the server, unlike chatWith.
        fun chat(other: Side) = TelegramChat(TelegramMessagesApi(client.api, TelegramAccount.Earliest), writes, TelegramPeer.parse(other.peer) as TelegramPeer.Account, TelegramProfiles())

        /** The chat with [other] as this side reads it. */
        suspend fun messages(other: Side = if (this === ann) bob else ann): List<TelegramMessage> =
            TelegramDialogsApi(client.api, TelegramAccount.Earliest).messages(TelegramPeer.parse(other.peer) as TelegramPeer.Account).messages
    }

    /** The device clock, fixed at [now]. */
    private val Clock = object : TimeEnvironment {
        // Always the instant captured when the test instance was built.
        override fun now(): Instant = now
        override val zone: java.time.ZoneId = java.time.ZoneOffset.UTC
        override val uses24HourClock: Boolean? = true
    }

    /** An image codec the text-only tests never reach. */
    private object NoImages : ImageCodec {
        /**
         * Each member throws, so any use of images fails the test loudly.
         */
        override fun header(source: ByteArray): ImageHeader = error("no images here")
        override fun frame(source: ByteArray, maxEdge: Int): ImageFrame = error("no images here")
        override fun encode(frame: ImageFrame, encoding: ImageEncoding, quality: Double?): ByteArray? = error("no images here")
    }
}
