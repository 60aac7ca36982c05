/*
 * Tests the mail feature against an in-memory fake server that implements ApiClient by matching
 * the method and the path, so that what one call changes the next call reads. The real feature
 * classes run over real core services built in Services, with an unconfined scope, in-memory
 * defaults and a temporary directory that end removes after each test. Server, Opened and
 * Microphone record the requests, the routes and the takes, so the tests can assert on the calls
 * made, the sent mail and the navigation.
 */
package life.lifeos.feature.mail

import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.KSerializer
import life.lifeos.core.artifacts.ArtifactDownloads
import life.lifeos.core.artifacts.ArtifactFile
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.ChangeMailLabels
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.contracts.MailAccountState
import life.lifeos.core.contracts.MailAddress
import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailDisconnectConsequences
import life.lifeos.core.contracts.MailDisconnectRequest
import life.lifeos.core.contracts.MailDisconnectResult
import life.lifeos.core.contracts.MailLabel
import life.lifeos.core.contracts.MailLabelKind
import life.lifeos.core.contracts.MailLabelList
import life.lifeos.core.contracts.MailLabelRole
import life.lifeos.core.contracts.MailMessage
import life.lifeos.core.contracts.MailParticipant
import life.lifeos.core.contracts.MailSendResult
import life.lifeos.core.contracts.MailServiceState
import life.lifeos.core.contracts.MailStatus
import life.lifeos.core.contracts.MailThread
import life.lifeos.core.contracts.MailThreadLabels
import life.lifeos.core.contracts.MailThreadPage
import life.lifeos.core.contracts.MailThreadSummary
import life.lifeos.core.contracts.MailUnreadCounts
import life.lifeos.core.contracts.SendMail
import life.lifeos.core.contracts.VoiceCapability
import life.lifeos.core.contracts.VoiceTranscriptionResult
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.SentLetters
import life.lifeos.core.featurekit.composer.VoiceCapture
import life.lifeos.core.featurekit.composer.VoiceMeter
import life.lifeos.core.featurekit.composer.VoiceRecorderFailure
import life.lifeos.core.featurekit.composer.VoiceTake
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.sources.SourceAvailability
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.MailComposeRoute
import life.lifeos.core.navigation.MailLetterRoute
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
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
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.feature.mail.compose.ComposeForm
import life.lifeos.feature.mail.compose.ComposePhase
import life.lifeos.feature.mail.compose.DictatedText
import life.lifeos.feature.mail.compose.DictationApi
import life.lifeos.feature.mail.compose.DictationAvailability
import life.lifeos.feature.mail.compose.DictationParts
import life.lifeos.feature.mail.compose.MailComposeModel
import life.lifeos.feature.mail.compose.MailDictation
import life.lifeos.feature.mail.compose.RecipientProblem
import life.lifeos.feature.mail.letter.LetterPhase
import life.lifeos.feature.mail.letter.MailLetterModel
import life.lifeos.feature.mail.list.MailBody
import life.lifeos.feature.mail.list.MailConnect
import life.lifeos.feature.mail.list.MailListFilter
import life.lifeos.feature.mail.list.MailSavedSearch
import life.lifeos.feature.mail.list.MailSignIn
import life.lifeos.feature.mail.list.MailThreadFeed
import life.lifeos.feature.mail.list.SearchWord
import life.lifeos.feature.mail.list.bodyOf
import life.lifeos.feature.mail.overview.MailAccess
import life.lifeos.feature.mail.overview.MailOverview
import life.lifeos.feature.mail.settings.MailDisconnect
import life.lifeos.feature.mail.source.MailSource
import life.lifeos.feature.mail.store.MailAttachmentFiles
import life.lifeos.feature.mail.store.MailDisk
import life.lifeos.feature.mail.thread.MailThreadModel
import life.lifeos.feature.mail.thread.ReplyPhase
import life.lifeos.feature.mail.thread.ThreadAction
import life.lifeos.feature.mail.thread.ThreadPhase

class MailRulesTest {
    private val log = Logger("test", MemoryLogSink())
    /**
     * Unconfined starts launched work at once in the calling thread, so background steps over a
     * non-suspending server finish before the next line of a test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    /**
     * Account defaults begun for one account before the ledgers below use them.
     */
    private val defaults = AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") }
    private val localizer = Localizer(CatalogLocale.En)
    /**
     * A fresh temporary directory for each test instance, shared by the disk, the cache and the
     * attachments, and deleted in end.
     */
    private val directory: File = Files.createTempDirectory("mail-test").toFile()

    @AfterTest
    fun end() {
        // The scope is cancelled first so that background work stops before its files are deleted.
        scope.cancel()
        directory.deleteRecursively()
    }

    /** The mail server: mailboxes with labelled threads; what one call changes, the next reads. */
    private class Server : ApiClient {
        /**
         * Two connected accounts; an account's owner key is the part of its address before the at
         * sign.
         */
        val accounts = mutableListOf(account("ann"), account("bob"))
        val threads = mutableMapOf<String, MutableList<MailThread>>()
        val sent = mutableListOf<SendMail>()
        val requests = mutableListOf<String>()
        /**
         * When set, every send throws it before the call is recorded in requests.
         */
        var failing: ApiError? = null
        /**
         * When set, the consequences preview carries this id instead of the client's request id.
         */
        var consequencesId: String? = null

        /**
         * Adds a one-message thread with one attachment; the text is set only when no html is
         * given.
         */
        fun thread(owner: String, id: String, unread: Boolean, vararg labels: String, html: String? = null) {
            val message = MailMessage(
                attachments = listOf(MailAttachment("f1", "text/plain", "notes.txt", 5)), cc = emptyList(),
                from = MailAddress("eve@example.com", "Eve"), html = html, id = "m-$id", labelIds = labels.toList(),
                sentAt = "2030-01-01T10:00:00Z", subject = "Report $id", text = "Body $id".takeIf { html == null },
                to = listOf(MailAddress("$owner@example.com")), truncated = false, unread = unread,
            )
            threads.getOrPut(owner) { mutableListOf() } += MailThread(id, listOf(message), "Report $id")
        }

        /**
         * Returns the thread's index, or throws a 404 thread-not-found failure when the thread is
         * absent.
         */
        fun find(owner: String, id: String) = threads.getValue(owner).indexOfFirst { it.id == id }.also {
            if (it < 0) throw ApiError.Failure(ApiFailure("mail_thread_not_found", emptyMap(), FailureRetry.Never, 404))
        }

        /**
         * Removes, then adds, labels on every message and drops duplicates, so INBOX with remove
         * INBOX and add TRASH gives TRASH; adding UNREAD also marks the messages unread. It
         * returns the first message's labels.
         */
        fun relabel(owner: String, id: String, add: List<String>, remove: List<String>): MailThreadLabels {
            val index = find(owner, id)
            val thread = threads.getValue(owner)[index]
            threads.getValue(owner)[index] = thread.copy(messages = thread.messages.map {
                it.copy(labelIds = (it.labelIds.orEmpty() - remove.toSet() + add).distinct(), unread = if ("UNREAD" in add) true else it.unread)
            })
            return MailThreadLabels(threads.getValue(owner)[index].messages.first().labelIds.orEmpty(), id)
        }

        /**
         * Builds the summary from the last message; the thread counts as unread if any of its
         * messages is.
         */
        fun summary(thread: MailThread) = thread.messages.last().let {
            MailThreadSummary(thread.id, labelIds = it.labelIds, lastMessageAt = it.sentAt, messageCount = thread.messages.size.toLong(),
                participants = listOf(MailParticipant("Eve", false)), snippet = it.text.orEmpty(), subject = thread.subject, unread = thread.messages.any { m -> m.unread })
        }

        private fun <T> body(endpoint: Endpoint<*>, serializer: KSerializer<T>): T =
            contractJson.decodeFromString(serializer, String((endpoint.body as RequestBody.Json).bytes))

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            failing?.let { throw it }
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            requests += call
            val query = endpoint.query.associate { it.name to it.value }
            // For a path under /mail/accounts, the split starts with an empty part, so index 3 is
            // the account id, index 4 is "threads" and index 5 is the thread id.
            val parts = endpoint.path.split('/')
            // Maps the account id to its owner key; an unknown id throws from first.
            val owner = parts.getOrNull(3)?.let { id -> accounts.first { it.id == id }.address.substringBefore('@') }
            return when {
                call == "GET /mail" -> MailStatus(accounts.toList(), MailServiceState.Available)
                call == "GET /mail/unread" -> MailUnreadCounts(accounts.associate { a ->
                    a.id to threads[a.address.substringBefore('@')].orEmpty().count { t -> t.messages.any { it.unread } }.toLong()
                })
                // The GET check keeps the account's label list apart from a thread's label change,
                // which shares the /labels ending and is matched further down.
                call.endsWith("/labels") && endpoint.method.rawValue == "GET" -> MailLabelList(listOf(
                    MailLabel(id = "INBOX", kind = MailLabelKind.System, name = "Inbox", role = MailLabelRole.Inbox, threadsTotal = 0, threadsUnread = 0),
                    MailLabel(id = "L-$owner", kind = MailLabelKind.User, name = "Work of $owner", threadsTotal = 0, threadsUnread = 0),
                ))
                call.endsWith("/threads") -> {
                    // The query splits on spaces: is:unread matches a thread with any unread
                    // message, other words match the subject without regard to case, and every
                    // word must match.
                    val words = query["q"].orEmpty().split(' ').filter { it.isNotBlank() }
                    val shown = threads[owner].orEmpty().filter { t ->
                        val labels = t.messages.flatMap { it.labelIds.orEmpty() }
                        (query["label"] == null || query["label"] in labels) && words.all { word ->
                            if (word == "is:unread") t.messages.any { it.unread } else t.subject.contains(word, ignoreCase = true)
                        }
                    }
                    // Pages of 10 use the start index as the cursor; 13 threads give cursor "10"
                    // on the first page and no cursor on the second.
                    val from = query["cursor"]?.toInt() ?: 0
                    val to = minOf(shown.size, from + 10)
                    MailThreadPage(to.takeIf { it < shown.size }?.toString(), shown.subList(from, to).map(::summary))
                }
                // Six parts with "threads" at index 4 means a single-thread read.
                parts.size == 6 && parts[4] == "threads" -> threads.getValue(owner!!)[find(owner, parts[5])]
                // Marks every message in the thread read.
                call.endsWith("/read") -> {
                    val index = find(owner!!, parts[5])
                    threads.getValue(owner)[index] = threads.getValue(owner)[index].let { t -> t.copy(messages = t.messages.map { it.copy(unread = false) }) }
                    NoContent
                }
                call.endsWith("/labels") -> body(endpoint, ChangeMailLabels.serializer()).let { relabel(owner!!, parts[5], it.add.orEmpty(), it.remove.orEmpty()) }
                // Restoring swaps TRASH for INBOX, and trashing does the reverse.
                call.endsWith("/untrash") -> relabel(owner!!, parts[5], listOf("INBOX"), listOf("TRASH"))
                call.endsWith("/trash") -> relabel(owner!!, parts[5], listOf("TRASH"), listOf("INBOX"))
                // Records the mail; a reply appends a copy of the last message with the reply
                // text, and a new letter gets a "new-" thread id numbered by the sent count.
                call.endsWith("/messages") -> body(endpoint, SendMail.serializer()).let { mail ->
                    sent += mail
                    val threadId = mail.replyToThreadId ?: "new-${sent.size}"
                    mail.replyToThreadId?.let { id ->
                        val index = find(owner!!, id)
                        val thread = threads.getValue(owner)[index]
                        threads.getValue(owner)[index] = thread.copy(messages = thread.messages + thread.messages.last().copy(id = "m-reply", text = mail.text))
                    }
                    MailSendResult("m-${sent.size}", threadId)
                }
                call.endsWith("/disconnect-consequences") -> {
                    val account = accounts.first { it.id == parts[3] }
                    // The id echoes the client's request id unless consequencesId overrides it,
                    // which lets a test make the preview look stale.
                    MailDisconnectConsequences(account.id, account.address, false, consequencesId ?: query.getValue("clientRequestId")!!, "confirm-${account.id}", "2030-01-01T11:00:00Z", emptyList())
                }
                call.endsWith("/disconnect") -> {
                    // The disconnect must carry the confirmation from the preview, or check
                    // throws.
                    check(body(endpoint, MailDisconnectRequest.serializer()).confirmation == "confirm-${parts[3]}")
                    accounts.removeAll { it.id == parts[3] }
                    MailDisconnectResult(true, MailStatus(accounts.toList(), MailServiceState.Available))
                }
                call == "GET /voice/capability" -> VoiceCapability(listOf("en"), 1_000_000.0, 60.0, 0.0, null, false, false, true)
                call == "POST /voice/transcriptions" -> VoiceTranscriptionResult("en", "see you tomorrow")
                else -> error("unexpected $call")
            } as Response
        }

        /**
         * Attachment downloads go through sendRaw and always get the same five-byte body.
         */
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse {
            requests += "${endpoint.method.rawValue} ${endpoint.path}"
            return HTTPResponse(200, emptyMap(), body = "hello".encodeToByteArray())
        }

        companion object {
            fun account(name: String) = MailAccount("$name@example.com", "acc-$name", "gmail", MailAccountState.Connected)
        }
    }

    /**
     * A navigator that records the shown routes and treats the last one as primary.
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

    /** A microphone that records a take into a file. */
    private inner class Microphone : VoiceCapture {
        /**
         * A microphone that records nothing; finish writes a small file into the test directory
         * and returns it as the take.
         */
        override val meter = MutableStateFlow(VoiceMeter())
        override var onLimit: () -> Unit = {}
        override var onFailure: (VoiceRecorderFailure) -> Unit = {}
        override fun start(fileName: String, maximumSeconds: Double) = Unit
        override fun finish() = VoiceTake(File(directory, "take.ogg").apply { writeText("ogg") })
        override fun cancel() = Unit
    }

    /** The mail ports, made of the program's own core services and mail store over [server]. */
    private inner class Services(val server: Server) : MailServices {
        /**
         * The mail ports built from real core services over the fake server; opened, exported and
         * shown record what the feature handed out.
         */
        val opened = mutableListOf<ArtifactFile>()
        val exported = mutableListOf<ArtifactFile>()
        /**
         * Decides what connectGmail returns; a Connected answer also adds a third account to the
         * server.
         */
        var connectAnswer: ConnectorResult = ConnectorResult.Connected
        var shown = 0
        override val api = MailApi(server)
        override val logger = log
        override val localizer = this@MailRulesTest.localizer
        override val hints = HubWatchParts(SyncHub(), Sleeper { delay(it) }, log, scope)
        override val appScope = scope
        override val signIns = scope
        override val navigator = Opened()
        override val toasts = ToastCenter()
        override val intents = IntentLedger(defaults)
        override val sentLetters = SentLetters(defaults)
        override val cacheDirectory = directory
        /**
         * Downloads go through a MessengerApi over the same fake server, and opened and exported
         * files are recorded here.
         */
        override val attachments = MailAttachmentFiles(ArtifactDownloads(MessengerApi(server), directory), { opened += it }, { exported += it })
        override val disk = MailDisk(null, directory, scope, attachments)
        override val savedSearch = MailSavedSearch(disk)
        override val firstFrame = null
        override val onScreen = MutableStateFlow(false)

        override suspend fun connectGmail(browser: ExternalBrowser, loginHint: String?): ConnectorResult {
            // Only a Connected answer adds an account, so a denial leaves the server unchanged.
            if (connectAnswer == ConnectorResult.Connected) server.accounts += Server.account("cat")
            return connectAnswer
        }

        override fun beforeSignOut(step: suspend () -> Unit) = Unit
        override fun showMail() { shown++ }
        override fun dictation(scope: CoroutineScope) = DictationParts(DictationApi(server), Microphone(), scope)
    }

    /**
     * Twelve inbox threads for the first account, the first three of them unread, plus one html
     * letter; one unread thread for the second account.
     */
    private fun services() = Services(Server().apply {
        repeat(12) { thread("ann", "t$it", unread = it < 3, "INBOX") }
        thread("ann", "letter", unread = false, "INBOX", html = "<p>Hi</p>")
        thread("bob", "b1", unread = true, "INBOX")
    })

    @Test
    fun `the overview shows each mailbox with its unread count and the shown account's folders`() = runBlocking {
        val services = services()
        val overview = MailOverview(services)
        // With the unconfined scope and a server that never suspends, the refresh launched by
        // start has finished by the time start returns.
        overview.start()
        val state = overview.state.value
        assertEquals(MailAccess.Granted, state.access)
        // Three of the first account's threads and the second account's only thread are unread.
        assertEquals(mapOf("acc-ann" to 3L, "acc-bob" to 1L), state.unread)
        // Labels are read only for the shown account, which is the first one when nothing is
        // picked.
        assertEquals(listOf("INBOX", "L-ann"), state.labels.map { it.id })
        assertEquals(MailBody.Threads("acc-ann"), bodyOf(state))

        val source = MailSource.stateOf(state)
        assertEquals(SourceAvailability.Available, source.availability)
        // Each mailbox becomes a folder carrying its own unread count, and the badge is their sum,
        // 4.
        assertEquals(listOf("acc-ann" to 3, "acc-bob" to 1), source.folders.map { it.id to it.unread })
        assertEquals(4, source.unread)

        overview.pick("acc-bob")
        assertEquals(listOf("INBOX", "L-bob"), overview.state.value.labels.map { it.id })

        // A 503 on refresh records a failure, while the known accounts stay.
        services.server.failing = ApiError.Failure(ApiFailure("mail_unavailable", emptyMap(), FailureRetry.Safe, 503))
        overview.refresh()
        assertNotNull(overview.state.value.failure)
        assertEquals(MailBody.Threads("acc-bob"), bodyOf(overview.state.value), "known mailboxes stay shown over a failure")
        // Only with no known mailboxes does a failure replace the body.
        assertEquals(MailBody.Failed, bodyOf(overview.state.value.copy(accounts = emptyList())))
        overview.stop()
    }

    @Test
    fun `connecting a mailbox asks for it from the shelf and adds it after the browser sign-in, a denial says so`() = runBlocking {
        val services = services()
        val overview = MailOverview(services)
        val source = MailSource(services, overview)
        // connect sets the request flag on the overview and shows mail once.
        source.connect()
        assertTrue(overview.connectRequested.value)
        assertEquals(1, services.shown)

        // The browser opener returns true; the sign-in adds the third account, and the overview
        // lists it afterwards.
        MailSignIn(services, overview).start({ true }, null).join()
        assertEquals(listOf("acc-ann", "acc-bob", "acc-cat"), overview.state.value.accounts.map { it.id })

        services.connectAnswer = ConnectorResult.Denied
        // A denied connect gives the denied text.
        assertEquals(localizer.text(StringKeys.mailResultDenied), MailConnect(services).run({ true }))
    }

    @Test
    fun `a mailbox list reads a folder page by page, narrows by filters and search, and fails without a server`() = runBlocking {
        val services = services()
        val feed = MailThreadFeed(services, "acc-ann")
        // The INBOX folder with no search gives a first page of 10 out of 13 threads.
        feed.start(MailListFilter().threads("INBOX", null))
        assertEquals(10, feed.state.value.threads.size)
        feed.more()
        // more loads the remaining 3, and the cursor runs out.
        assertEquals(13, feed.state.value.threads.size)
        assertNull(feed.state.value.nextCursor)

        feed.start(MailListFilter(unreadOnly = true).threads("INBOX", null))
        // Unread-only keeps just the first three threads.
        assertEquals(listOf("t0", "t1", "t2"), feed.state.value.threads.map { it.id })
        assertEquals(1, MailListFilter(unreadOnly = true).appliedCount)

        // The search word is trimmed and matches only the html letter's subject.
        feed.start(MailListFilter().threads("INBOX", SearchWord.of("  letter ")))
        assertEquals(listOf("letter"), feed.state.value.threads.map { it.id })
        assertNull(SearchWord.of(" a "), "a one-letter search is no search")

        val failing = MailThreadFeed(services, "acc-bob")
        // The failure is set after this feed is built, so only its start fails.
        services.server.failing = ApiError.Failure(ApiFailure("boom", emptyMap(), FailureRetry.Safe, 500))
        failing.start(MailListFilter().threads("INBOX", null))
        assertIs<MailThreadFeed.Phase.Failed>(failing.state.value.phase)
        feed.close()
    }

    @Test
    fun `a thread opens read, is relabelled, trashed and restored, and takes a reply only with text`() = runBlocking {
        val services = services()
        val model = MailThreadModel(services, "acc-ann", "t0")
        model.start()
        val ready = assertIs<ThreadPhase.Ready>(model.state.value.phase)
        assertEquals("Report t0", ready.thread.subject)
        // Opening a thread posts its read mark.
        assertTrue("POST /mail/accounts/acc-ann/threads/t0/read" in services.server.requests)

        // act returns true on success and records the action as done.
        assertTrue(model.act(ThreadAction.Trash))
        assertEquals(ThreadAction.Trash, model.state.value.done)
        // reload reads the thread again, so inTrash reflects the server's relabelling.
        model.reload()
        assertTrue(model.state.value.inTrash)
        assertTrue(model.act(ThreadAction.Restore))
        model.reload()
        assertFalse(model.state.value.inTrash)
        assertTrue(model.act(ThreadAction.MarkUnread))
        // The fake server sets unread only when UNREAD is added through a label change, so this
        // shows that the action sent it.
        assertTrue(services.server.threads.getValue("ann").first().messages.first().unread)

        // A blank reply is dropped before any send.
        model.editReply("   ")
        model.sendReply()
        assertTrue(services.server.sent.isEmpty(), "a blank reply is not sent")
        model.editReply("Thanks")
        model.sendReply()
        assertEquals("t0", services.server.sent.single().replyToThreadId)
        assertEquals(ReplyPhase.Sent, model.state.value.replyPhase)
        assertEquals("", model.state.value.reply)
        // After sending, the reply box is cleared and the thread shows the appended message.
        assertEquals(2, assertIs<ThreadPhase.Ready>(model.state.value.phase).thread.messages.size)

        services.server.failing = ApiError.Failure(ApiFailure("boom", emptyMap(), FailureRetry.Never, 500))
        // A failing action returns false and leaves a failure in the state.
        assertFalse(model.act(ThreadAction.Archive))
        assertNotNull(model.state.value.failure)
        model.stop()
    }

    @Test
    fun `an attachment downloads once and then opens or saves the kept copy`() = runBlocking {
        val services = services()
        val model = MailThreadModel(services, "acc-ann", "t1")
        model.start()
        val message = assertIs<ThreadPhase.Ready>(model.state.value.phase).thread.messages.single()
        // The first download fetches and opens the file; the second, with save, reuses the kept
        // copy, so the server sees one request.
        model.download(message, message.attachments.single())
        model.download(message, message.attachments.single(), save = true)
        assertEquals("hello", services.opened.single().file.readText())
        assertEquals("notes.txt", services.exported.single().name)
        assertEquals(1, services.server.requests.count { it.endsWith("/attachments/f1") })
        // No download is left in progress.
        assertNull(model.state.value.downloading)
    }

    @Test
    fun `a letter opens as a closed offline page, and a message without html is missing`() = runBlocking {
        val services = services()
        // The route names the account, the thread and the message; the page is built from that
        // message's html.
        val letter = MailLetterModel(services, MailLetterRoute("acc-ann", "letter", "m-letter"))
        letter.start()
        val page = assertIs<LetterPhase.Ready>(letter.state.value).bundle.index.readText()
        // The page holds both the html and the model's content policy.
        assertTrue("<p>Hi</p>" in page && MailLetterModel.POLICY in page)
        // close returns a job, and joining it waits for the cleanup.
        letter.close().join()

        val plain = MailLetterModel(services, MailLetterRoute("acc-ann", "t0", "m-t0"))
        plain.start()
        // A message with text only gives Missing.
        assertEquals(LetterPhase.Missing, plain.state.value)
    }

    @Test
    fun `a new letter is checked before it goes, sent once, and dictation writes at the caret`() = runBlocking {
        val services = services()
        val model = MailComposeModel(services, MailComposeRoute("acc-ann"))
        // Sending an empty form only records problems.
        model.send()
        assertEquals(RecipientProblem.Missing, model.state.value.problems?.to)
        assertTrue(model.state.value.problems!!.empty)
        // One valid and one invalid recipient; the invalid one is listed and nothing is sent.
        model.edit(ComposeForm(to = "bob@example.com, bob", subject = "Plan"))
        model.send()
        assertEquals(RecipientProblem.Invalid(listOf("bob")), model.state.value.problems?.to)
        assertTrue(services.server.sent.isEmpty())

        // Each dictated result goes to dictate with no caret, and the text it produces here is
        // appended after a space.
        val dictation = MailDictation(services.dictation(scope), services) { model.dictate(it, null) }
        dictation.check()
        assertIs<DictationAvailability.Ready>(dictation.state.value.availability)
        // Recipients may be separated by semicolons as well as by commas.
        model.edit(model.state.value.form.copy(to = "bob@example.com; cat@example.com", text = "Hello,"))
        dictation.start()
        dictation.finish()
        // The transcription lands asynchronously, so the test waits for the text to change.
        withTimeout(5_000) { while (model.state.value.form.text == "Hello,") delay(10) }
        assertEquals("Hello, see you tomorrow", model.state.value.form.text)
        // Inserting at offset 7 puts the word before the final period, with a space before it.
        assertEquals("discuté solution.", DictatedText.insert("discuté.", "solution", androidx.compose.ui.text.TextRange(7)).text)

        model.send()
        assertIs<ComposePhase.Sent>(model.state.value.phase)
        assertEquals(listOf("bob@example.com", "cat@example.com"), services.server.sent.single().to)
        // A second send after Sent sends nothing.
        model.send()
        assertEquals(1, services.server.sent.size, "a sent letter is not sent again")
    }

    @Test
    fun `disconnecting a mailbox confirms its consequences first, and a stale preview is refused`() = runBlocking {
        val services = services()
        val overview = MailOverview(services)
        overview.start()
        val disconnect = MailDisconnect(services, overview)
        val bob = overview.state.value.accounts.last()

        // A preview id that differs from the client's request id makes the preview stale, so it is
        // refused.
        services.server.consequencesId = "someone-else"
        disconnect.ask(bob)
        assertNotNull(disconnect.state.value.failure)
        assertNull(disconnect.state.value.consequences)
        // Confirming without an accepted preview does nothing.
        disconnect.confirm()
        assertEquals(2, services.server.accounts.size, "without a preview nothing is disconnected")

        services.server.consequencesId = null
        disconnect.ask(bob)
        assertTrue(disconnect.state.value.consequences!!.contains(bob.address))
        disconnect.confirm()
        // The status from the disconnect answer reaches the overview, which drops the second
        // account.
        assertEquals(listOf("acc-ann"), overview.state.value.accounts.map { it.id })
        // The confirmation state is cleared once the disconnect is done.
        assertNull(disconnect.state.value.confirming)
    }
}
