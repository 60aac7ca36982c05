/*
 * Drives the Telegram feature's models over a real Telegram client and AuthorizedApiClient whose
 * transport is the scripted Routes map. Each check queues answers per method and path, calls model
 * methods in order, and asserts both the model state and the request bodies sent. The unconfined
 * scope runs launched work straight away, so results are visible without waiting. The last two
 * checks cover pure rules (account choice resolution, source states and the archive shortcut)
 * without going through the transport.
 */
package life.lifeos.feature.telegram

import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.contracts.TelegramArchiveSummary
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramDialogSource
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.contracts.ProviderScopeUsageStatus
import life.lifeos.core.featurekit.sources.SourceAvailability
import life.lifeos.core.format.PinnedZoneEnvironment
import life.lifeos.core.network.AccessTokenProvider
import life.lifeos.core.network.AuthorizedApiClient
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPRequest
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.HTTPTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.telegram.MemoryTelegramIntents
import life.lifeos.core.telegram.Telegram
import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegram.TelegramClock
import life.lifeos.core.telegram.TelegramDialogFeedState
import life.lifeos.core.telegram.TelegramDialogList
import life.lifeos.core.telegram.TelegramDialogPlace
import life.lifeos.core.telegram.TelegramOverview
import life.lifeos.core.telegram.TelegramParts
import life.lifeos.core.telegram.TelegramPlatform
import life.lifeos.feature.telegram.account.TelegramAccountChoice
import life.lifeos.feature.telegram.connect.ConnectModel
import life.lifeos.feature.telegram.connect.ConnectStage
import life.lifeos.feature.telegram.connect.LiveLoginPort
import life.lifeos.feature.telegram.folders.LiveTelegramFolderPorts
import life.lifeos.feature.telegram.folders.TelegramFolderCreateModel
import life.lifeos.feature.telegram.folders.TelegramFolderDraft
import life.lifeos.feature.telegram.list.shownArchive
import life.lifeos.feature.telegram.newchat.LiveNewChatPorts
import life.lifeos.feature.telegram.newchat.NewChatModel
import life.lifeos.feature.telegram.newchat.NewChatStep
import life.lifeos.feature.telegram.newchat.OpenedChat
import life.lifeos.feature.telegram.settings.DisconnectModel
import life.lifeos.feature.telegram.settings.LiveDisconnectPorts
import life.lifeos.feature.telegram.source.TelegramSourceInput
import life.lifeos.feature.telegram.source.TelegramSourceStates

/** The Telegram jobs through the part's own models over the real Telegram client, against a scripted server. */
class TelegramRulesTest {
    /** Answers by method and path, in the order each answer was queued; the last one repeats. */
    private class Routes : HTTPTransport {
        /**
         * Every request is recorded in order; an empty list proves a model refused input locally
         * without calling the server.
         */
        val requests = mutableListOf<HTTPRequest>()
        /**
         * Keyed by "METHOD path" with the /api prefix removed; each value is a queue of (status,
         * body) answers.
         */
        private val answers = mutableMapOf<String, ArrayDeque<Pair<Int, String>>>()

        fun on(method: HTTPMethod, path: String, json: String, status: Int = 200) {
            // Repeated calls for the same route queue up: the first request gets the first answer,
            // and the second and every later request get the second.
            answers.getOrPut("$method $path") { ArrayDeque() }.addLast(status to json)
        }

        /**
         * Matches the full path including /api and decodes each body, with a missing body read as
         * an empty string.
         */
        fun sent(path: String) = requests.filter { it.url.path == "/api$path" }.map { it.body?.decodeToString().orEmpty() }

        override suspend fun send(request: HTTPRequest): HTTPResponse {
            requests += request
            // getValue throws for a route with nothing queued, so an unexpected request fails the
            // check.
            val queue = answers.getValue("${request.method} ${request.url.path.removePrefix("/api")}")
            // The last answer is read with first() and never removed, so it repeats for every
            // later call.
            val (status, json) = if (queue.size > 1) queue.removeFirst() else queue.first()
            return HTTPResponse(status, emptyMap(), emptyMap(), json.encodeToByteArray())
        }

        /**
         * Uploads ignore the body and progress and answer exactly as send does.
         */
        override suspend fun upload(request: HTTPRequest, body: ByteArray, progress: ((Double) -> Unit)?) = send(request)
    }

    private val routes = Routes()
    private val logger = Logger("test", MemoryLogSink())
    private val localizer = Localizer(CatalogLocale.En)
    /**
     * Unconfined runs each launched coroutine on the caller's thread until its first suspension.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    /**
     * The token provider always returns the same token, even after a rejection, so authorization
     * never blocks a request.
     */
    private val client = AuthorizedApiClient(
        routes,
        RequestFactory(Contour("app.example", "lifeos-prod"), ClientIdentity("desktop", "1.6.0", "2")),
        object : AccessTokenProvider {
            override suspend fun validAccessToken() = "a"
            override suspend fun renewAfterRejection(rejected: String) = "a"
            override val contextGeneration = 0L
        },
        UpgradeMonitor(),
        logger,
    )
    /**
     * The sleepers return at once and the clock is pinned to UTC, so nothing waits on real time.
     */
    private val telegram = Telegram(
        TelegramParts(
            api = client,
            intents = MemoryTelegramIntents(),
            hints = HubWatchParts(SyncHub(), Sleeper {}, logger, scope),
            platform = TelegramPlatform(TelegramClock(PinnedZoneEnvironment(ZoneOffset.UTC), Sleeper {}), MutableStateFlow(true)),
        ),
    )
    /**
     * The account with no id, the one a single-account setup acts as.
     */
    private val account = telegram.accountOf(null)

    /**
     * extra is spliced in verbatim after the step, so it must start with a comma.
     */
    private fun login(step: String, extra: String = "") =
        """{"expiresAt":"2026-03-01T10:20:00Z","id":"L1","method":"phone","step":"$step"$extra}"""
    /**
     * A finished command envelope whose result JSON is inserted raw.
     */
    private fun done(kind: String, result: String) = """{"id":"c1","kind":"$kind","state":"done","result":$result}"""
    /**
     * An error body; its status field is separate from the HTTP status passed to on().
     */
    private fun refusal(code: String, status: Int = 409) = """{"code":"$code","details":{},"retry":"never","status":$status}"""
    /**
     * Only peer, mute and unread count vary; every other dialog field is fixed.
     */
    private fun dialog(peer: String, muted: Boolean = false, unread: Long = 0) = TelegramDialog(
        archived = false, canSend = true, kind = TelegramPeerKind.User, markedUnread = false, muted = muted, peer = peer,
        pinned = false, source = TelegramDialogSource.Account, title = peer, unreadCount = unread, unreadMentions = 0, unreadReactions = 0,
    )

    @Test
    fun connectingByPhoneWalksCodeAndPasswordUntilConnected() = runBlocking {
        routes.on(HTTPMethod.Post, "/telegram/logins", login("code", ""","code":{"length":5,"via":"app"}"""))
        // Both code answers share one route, so the first submitted code gets the failure and the
        // second moves on to the password step.
        routes.on(HTTPMethod.Post, "/telegram/logins/L1/code", login("code", ""","failure":"telegram_code_invalid""""))
        routes.on(HTTPMethod.Post, "/telegram/logins/L1/code", login("password", ""","passwordHint":"cat""""))
        routes.on(HTTPMethod.Post, "/telegram/logins/L1/password", login("connected", ""","accountId":"a1""""))
        var connected = 0
        // The lambda counts onConnected calls.
        val model = ConnectModel(LiveLoginPort(telegram.logins), localizer, logger) { connected++ }

        // A blank phone is never sent.
        model.choosePhone()
        // Whitespace only counts as blank, so the submit below sends nothing.
        model.typePhone("   ")
        model.submitPhone()
        assertTrue(routes.requests.isEmpty())

        // The surrounding spaces are dropped, while the inner spaces and dash stay, as the body
        // assertion below shows.
        model.typePhone(" +7 900 000-00-00 ")
        model.submitPhone()
        assertEquals(ConnectStage.Code, model.state.value.stage)
        assertTrue("\"phone\":\"+7 900 000-00-00\"" in routes.sent("/telegram/logins").single())

        // A refused code keeps the code step and says why; the next code moves on to the password.
        model.submitCode("11111")
        assertEquals(ConnectStage.Code, model.state.value.stage)
        assertTrue(model.state.value.failure != null)
        model.submitCode("22222")
        assertEquals(ConnectStage.Password, model.state.value.stage)
        assertNull(model.state.value.failure)
        assertEquals("cat", model.state.value.login?.passwordHint)

        model.submitPassword("secret")
        // onConnected runs exactly once and the model returns to its intro stage.
        assertEquals(1, connected)
        assertEquals(ConnectStage.Intro, model.state.value.stage)
        assertTrue("secret" in routes.sent("/telegram/logins/L1/password").single())
    }

    @Test
    fun connectingByQrShowsTheCodeAndBackCancelsTheLogin() = runBlocking {
        routes.on(HTTPMethod.Post, "/telegram/logins", login("qr", ""","qr":{"expiresAt":"2026-03-01T10:20:00Z","url":"tg://login?token=x"}"""))
        routes.on(HTTPMethod.Post, "/telegram/logins/L1/cancel", login("cancelled"))
        val model = ConnectModel(LiveLoginPort(telegram.logins), localizer, logger) {}

        model.startQr()
        assertEquals(ConnectStage.Qr, model.state.value.stage)
        assertEquals("tg://login?token=x", model.state.value.login?.qr?.url)
        // A QR login is started without any phone field in the body.
        assertFalse("phone" in routes.sent("/telegram/logins").single())

        // Going back from the QR stage sends exactly one cancel for the login.
        model.back()
        assertEquals(ConnectStage.Intro, model.state.value.stage)
        assertEquals(1, routes.sent("/telegram/logins/L1/cancel").size)
    }

    @Test
    fun newChatOpensAFoundAddressAndRefusesAMistypedOneLocally() = runBlocking {
        routes.on(HTTPMethod.Post, "/telegram/chats", done("open_chat", """{"kind":"open_chat","peer":"user-5"}"""))
        val opened = mutableListOf<OpenedChat>()
        val model = NewChatModel(LiveNewChatPorts(account), localizer, scope) { opened += it }

        model.go(NewChatStep.Find)
        // An address with spaces gets the localized invalid-address error and sends no request.
        model.address("no spaces allowed")
        model.find()
        assertEquals(localizer.text(StringKeys.telegramListFindInvalid), model.state.value.error)
        assertTrue(routes.requests.isEmpty())

        // A valid handle is sent to the chats route, and the peer the server returns is reported
        // as opened.
        model.address("@durov_bot")
        model.find()
        assertEquals(listOf(OpenedChat("user-5")), opened)
        assertTrue("durov_bot" in routes.sent("/telegram/chats").single())

        // A group needs a name and at least one member before it can be created.
        model.go(NewChatStep.Group)
        model.title("Team")
        // A title alone is not enough; adding one member makes the group ready.
        assertFalse(model.state.value.groupReady)
        model.toggleMember("user-5")
        assertTrue(model.state.value.groupReady)
    }

    @Test
    fun folderCreationReturnsTheFolderAndMarksAnUnclearFailurePending() = runBlocking {
        routes.on(HTTPMethod.Post, "/telegram/folders", done("create_folder", """{"kind":"create_folder","folderId":7}"""))
        // The first folder save gets folder 7; the second and any later save get the uncertain
        // refusal.
        routes.on(HTTPMethod.Post, "/telegram/folders", refusal("telegram_action_uncertain"))
        val model = TelegramFolderCreateModel(LiveTelegramFolderPorts(account), localizer, logger)

        // A title over twelve characters, or no chats, is not ready.
        assertFalse(TelegramFolderDraft("Much too long title", setOf("user-1")).ready)
        // The padded title is sent trimmed, as the quoted "Work" in the body shows.
        model.draft = TelegramFolderDraft(" Work ").toggle("user-1").toggle("chat-2")
        assertTrue(model.draft.ready)
        assertEquals(7L, model.save())
        assertTrue("\"Work\"" in routes.sent("/telegram/folders").single())

        // After an uncertain refusal, save returns null and the model is pending and locked, with
        // a problem set.
        assertNull(model.save())
        assertTrue(model.pending)
        assertTrue(model.locked)
        assertTrue(model.problem != null)
    }

    @Test
    fun disconnectClosesOnlyAfterTheServerAgreed() = runBlocking {
        // One status body serves both as the successful disconnect answer and as the account read.
        val status = """{"live":false,"push":false,"state":"disconnected","synced":true,"unreadChats":0}"""
        // The refusal is 409 both in its body and as the HTTP status, and it answers only the
        // first disconnect.
        routes.on(HTTPMethod.Post, "/telegram/disconnect", refusal("telegram_account_busy"), 409)
        routes.on(HTTPMethod.Post, "/telegram/disconnect", status)
        // Later reads have answers queued, so they find a reply instead of failing getValue.
        routes.on(HTTPMethod.Get, "/telegram", status)
        routes.on(HTTPMethod.Get, "/telegram/folders", """{"folders":[]}""")
        var closed = 0
        val model = DisconnectModel(LiveDisconnectPorts(account), localizer, scope)

        // The refused first attempt leaves closed at 0 and sets a failure; the second attempt
        // closes once and clears it.
        model.disconnect { closed++ }
        assertEquals(0, closed)
        assertTrue(model.state.value.failure != null)
        model.disconnect { closed++ }
        assertEquals(1, closed)
        assertEquals(null, model.state.value.failure)
    }

    @Test
    fun sourceAndAccountChoiceFollowTheAccounts() {
        fun summary(id: String, primary: Boolean? = null, unread: Long = 1) = TelegramAccountSummary(
            accountId = id, connectedAt = "2026-01-01T00:00:00Z", live = true, primary = primary, push = true,
            state = TelegramAccountState.Connected, synced = true, unreadChats = unread,
        )
        fun status(state: TelegramAccountState) =
            TelegramOverview(TelegramAccountStatus(live = true, push = true, state = state, synced = true, unreadChats = 2))
        fun accountList(vararg all: TelegramAccountSummary) = TelegramAccountList(all.toList(), state = ProviderScopeUsageStatus.Available)
        // Two connected accounts: a1 with 3 unread chats, and the primary a2 with 4.
        val two = TelegramAccounts(accountList(summary("a1", unread = 3), summary("a2", primary = true, unread = 4)))

        // One or no account acts without an id; with two, a live pick wins, then the primary one.
        assertNull(TelegramAccountChoice.resolve(TelegramAccounts(accountList(summary("a1"))), "a1"))
        assertEquals("a1", TelegramAccountChoice.resolve(two, "a1"))
        // A pick that names no known account falls back to the primary a2.
        assertEquals("a2", TelegramAccountChoice.resolve(two, "gone"))

        // Not connected offers connecting; connected sums every account's unread chats and lists them.
        assertTrue(TelegramSourceStates.of(TelegramSourceInput(status(TelegramAccountState.Disconnected), two, null), localizer).notConnected)
        // An unavailable state hides the source entirely.
        assertEquals(SourceAvailability.Hidden, TelegramSourceStates.of(TelegramSourceInput(status(TelegramAccountState.Unavailable), two, null), localizer).availability)
        val connected = TelegramSourceStates.of(TelegramSourceInput(status(TelegramAccountState.Connected), two, "a2"), localizer)
        // The accounts' 3 and 4 give 7; the overview's own count of 2 is not used.
        assertEquals(7, connected.unread)
        assertEquals(listOf("a1", "a2"), connected.accounts.map { it.id })
        assertEquals("a2", connected.account)
    }

    @Test
    fun archiveShortcutCountsChatsBeingArchivedOnlyOnTheMainList() {
        // The server reports 4 archived chats, 1 of them unread.
        val list = TelegramDialogList(emptyList(), nextBefore = null, synced = true, archive = TelegramArchiveSummary(chats = 4, unreadChats = 1), pages = 1)
        val state = TelegramDialogFeedState(place = TelegramDialogPlace.All, list = list)
        val moving = listOf(dialog("user-1", unread = 2), dialog("user-2", muted = true, unread = 5))
        // Two chats moving to the archive raise chats from 4 to 6, but unread chats only from 1 to
        // 2, although both have unread messages; the second one is muted.
        assertEquals(TelegramArchiveSummary(chats = 6, unreadChats = 2), shownArchive(state, hasRail = false, moving))
        // With a rail the shortcut is not shown at all.
        assertNull(shownArchive(state, hasRail = true, moving))
        // No shortcut inside the archive itself, nor when the archive is empty.
        assertNull(shownArchive(state.copy(place = TelegramDialogPlace.Archive), hasRail = false))
        assertNull(shownArchive(state.copy(list = list.copy(archive = TelegramArchiveSummary(0, 0))), hasRail = false))
    }
}
