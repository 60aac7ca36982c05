/*
 * Exercises the group administration models (joining by invite link, adding members and bots,
 * invite links, chat editing) through a real Telegram client whose HTTP transport is swapped for a
 * scripted route table. Each test queues JSON answers on Routes for the paths it expects, drives
 * one model, then checks the model's state, the toasts and the request bodies Routes recorded. The
 * client, account, group model and toast list are built with the test class, and every test queues
 * its own answers before it acts.
 */
package life.lifeos.feature.telegramadmin

import java.time.Instant
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.featurekit.platform.SkiaImageCodec
import life.lifeos.core.format.PinnedZoneEnvironment
import life.lifeos.core.navigation.TelegramGroupRoute
import life.lifeos.core.navigation.TelegramGroupScreen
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
import life.lifeos.core.telegram.TelegramClock
import life.lifeos.core.telegram.TelegramParts
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramPlatform
import life.lifeos.feature.telegramadmin.logic.InviteDraft
import life.lifeos.feature.telegramadmin.logic.InviteExpiry
import life.lifeos.feature.telegramadmin.logic.NotAdded
import life.lifeos.feature.telegramadmin.logic.Pick
import life.lifeos.feature.telegramadmin.model.GroupModel
import life.lifeos.feature.telegramadmin.model.GroupParts
import life.lifeos.feature.telegramadmin.model.JoinModel
import life.lifeos.feature.telegramadmin.model.JoinPorts
import life.lifeos.feature.telegramadmin.model.LiveGroupPorts
import life.lifeos.feature.telegramadmin.model.LiveJoinPorts
import life.lifeos.feature.telegramadmin.model.Loaded
import life.lifeos.feature.telegramadmin.model.ScreenTools

/** The group administration jobs through the part's own models over the real Telegram client, against a scripted server. */
class TelegramAdminRulesTest {
    /** Answers by method and path, in the order each answer was queued; the last one repeats. */
    private class Routes : HTTPTransport {
        /**
         * Every request is kept in send order, so a test can prove that nothing went out (isEmpty)
         * or read the bodies back through sent.
         */
        val requests = mutableListOf<HTTPRequest>()
        /**
         * Keyed by "METHOD path" with the "/api" prefix removed; each queue holds status and body
         * pairs in the order they were queued.
         */
        private val answers = mutableMapOf<String, ArrayDeque<Pair<Int, String>>>()

        /**
         * Answers are always filed under Post, so only POST requests can be answered; refusals
         * pass their own status, such as 409.
         */
        fun on(path: String, json: String, status: Int = 200) {
            answers.getOrPut("${HTTPMethod.Post} $path") { ArrayDeque() }.addLast(status to json)
        }

        /**
         * Recorded paths still carry "/api", so it is added back before matching; bodies are
         * decoded as UTF-8, and a request with no body gives an empty string.
         */
        fun sent(path: String) = requests.filter { it.url.path == "/api$path" }.map { it.body?.decodeToString().orEmpty() }

        override suspend fun send(request: HTTPRequest): HTTPResponse {
            requests += request
            // getValue throws for a route with nothing queued, so an unexpected call fails the
            // test instead of getting a made-up answer.
            val queue = answers.getValue("${request.method} ${request.url.path.removePrefix("/api")}")
            // With two answers queued, the first call removes the first answer; the second call
            // finds one left and reads it without removing it, so every later call repeats it.
            val (status, json) = if (queue.size > 1) queue.removeFirst() else queue.first()
            return HTTPResponse(status, emptyMap(), emptyMap(), json.encodeToByteArray())
        }

        /**
         * Uploads get the same scripted answer as a plain send; the bytes and the progress
         * callback are ignored.
         */
        override suspend fun upload(request: HTTPRequest, body: ByteArray, progress: ((Double) -> Unit)?) = send(request)
    }

    private val routes = Routes()
    private val logger = Logger("test", MemoryLogSink())
    private val localizer = Localizer(CatalogLocale.En)
    /**
     * Unconfined starts coroutines on the calling thread and runs them until their first
     * suspension, so the models' launched work runs inside the test's runBlocking call.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    /**
     * Sleepers that do nothing keep retries and waits from pausing the test, and the clock is
     * pinned to UTC.
     */
    private val telegram = Telegram(
        TelegramParts(
            api = AuthorizedApiClient(
                routes,
                RequestFactory(Contour("app.example", "lifeos-prod"), ClientIdentity("desktop", "1.6.0", "2")),
                object : AccessTokenProvider {
                    // The token is fixed and renewal returns the same one, so a rejection would
                    // never change the credentials sent.
                    override suspend fun validAccessToken() = "a"
                    override suspend fun renewAfterRejection(rejected: String) = "a"
                    override val contextGeneration = 0L
                },
                UpgradeMonitor(),
                logger,
            ),
            intents = MemoryTelegramIntents(),
            hints = HubWatchParts(SyncHub(), Sleeper {}, logger, scope),
            platform = TelegramPlatform(TelegramClock(PinnedZoneEnvironment(ZoneOffset.UTC), Sleeper {}), MutableStateFlow(true)),
        ),
    )
    private val account = telegram.accountOf(null)
    /**
     * Filled by the ScreenTools callback with each message text and whether it reported a failure.
     */
    private val toasts = mutableListOf<Pair<String, Boolean>>()
    /**
     * Passed to the group model as its known profile and later to the chat editor as the baseline
     * that decides which fields count as changed.
     */
    private val profile = TelegramChatProfile(
        blocked = false, contact = false, member = true, muted = false, peer = "chat-9", peerKind = TelegramPeerKind.Group, title = "Team",
    )
    /**
     * A group model for chat-9 opened on its Members screen; the cast fails at once if the peer
     * does not parse as an account peer, and avatars are plain initials.
     */
    private val group = GroupModel(
        TelegramGroupRoute("chat-9", TelegramGroupScreen.Members),
        GroupParts(
            LiveGroupPorts(account, TelegramPeer.parse("chat-9") as TelegramPeer.Account, SkiaImageCodec()),
            ScreenTools(localizer, Sleeper {}) { text, failed -> toasts += text to failed },
            scope,
        ) { _, name, seed -> life.lifeos.core.designsystem.AvatarContent.Initials(name, seed) },
        known = profile,
    )

    /**
     * done wraps a result in a finished job envelope, and refusal builds an error body carrying a
     * code and a 409 status.
     */
    private fun done(kind: String, result: String) = """{"id":"c1","kind":"$kind","state":"done","result":$result}"""
    private fun refusal(code: String) = """{"code":"$code","details":{},"retry":"never","status":409}"""
    /**
     * Every invite shares one creation time, no pending requests and zero usage, so links differ
     * only by address, primary and revoked.
     */
    private fun invite(link: String, primary: Boolean = false, revoked: Boolean = false) =
        """{"createdAt":"2026-03-01T10:00:00Z","link":"$link","pendingRequests":0,"primary":$primary,"requestApproval":false,"revoked":$revoked,"usage":0}"""

    /**
     * The first link is not an invite link, so check reports the invalid-link failure without any
     * request; the second is checked, shown as "Team" and joined as chat-9.
     */
    @Test
    fun joiningByLinkChecksFirstThenJoinsAndAMistypedLinkStaysLocal() = runBlocking {
        routes.on("/telegram/invites/check", done("invite_check", """{"kind":"invite_check","members":12,"peerKind":"group","requestApproval":false,"title":"Team"}"""))
        routes.on("/telegram/invites/join", done("invite_join", """{"kind":"invite_join","peer":"chat-9"}"""))
        val model = JoinModel(LiveJoinPorts(account), localizer)

        model.link("https://example.com/team")
        model.check()
        assertEquals(localizer.text(StringKeys.errorsTelegramInviteInvalid), model.state.value.failure)
        assertTrue(routes.requests.isEmpty())

        model.link("https://t.me/+AbCdEf123")
        model.check()
        assertEquals("Team", model.state.value.preview?.title)
        assertEquals("chat-9", model.join())
        // The join body is expected to carry the part of the link after "+".
        assertTrue("AbCdEf123" in routes.sent("/telegram/invites/join").single())
    }

    @Test
    fun aJoinThatWaitsForApprovalIsMarkedRequestedNotFailed() = runBlocking {
        routes.on("/telegram/invites/check", done("invite_check", """{"kind":"invite_check","members":3,"peerKind":"channel","requestApproval":true,"title":"News"}"""))
        routes.on("/telegram/invites/join", refusal("telegram_join_requested"), 409)
        // The link is given at construction, so check runs without a call to link first.
        val model = JoinModel(LiveJoinPorts(account), localizer, "https://t.me/+AbCdEf123")
        model.check()
        assertNull(model.join())
        assertTrue(model.state.value.requested)
        assertNull(model.state.value.failure)
    }

    @Test
    fun addingMembersReportsWhoWasNotAddedAndOffersInvitesForPrivacy() = runBlocking {
        routes.on(
            "/telegram/dialogs/chat-9/members/add",
            done("add_members", """{"kind":"add_members","invitees":[{"invitee":"user-1","peer":"user-1"},{"failure":"telegram_privacy_restricted","invitee":"ann_x"}]}"""),
        )
        // adding, bot, invites and edit are nullable on the group model; the !! fails the test if
        // the model does not offer that tool.
        val adding = group.adding!!
        adding.toggle(Pick("user-1", "Bob", null, contact = true))
        adding.toggle(Pick("user-2", "Ann", "ann_x", contact = false))
        // submit returns false because one invitee was left out, the result lists Ann with
        // invitesInstead set, and the picks are cleared.
        assertFalse(adding.submit())
        assertEquals(listOf(NotAdded("Ann", "telegram_privacy_restricted", invitesInstead = true)), adding.state.value.result)
        assertTrue(adding.state.value.picked.isEmpty())
        // Contacts go by peer, other search hits by their username.
        val body = routes.sent("/telegram/dialogs/chat-9/members/add").single()
        assertTrue("user-1" in body && "ann_x" in body && "user-2" !in body)
        // One toast counts the single member added and is not marked as a failure.
        assertEquals(localizer.text(StringKeys.telegramAddMemberAdded, mapOf("count" to 1)) to false, toasts.single())
    }

    @Test
    fun aBotWithAMistypedNameIsRefusedBeforeAnythingIsSent() = runBlocking {
        routes.on("/telegram/dialogs/chat-9/members/add", done("add_members", """{"kind":"add_members","invitees":[{"invitee":"helper_bot","peer":"user-7"}]}"""))
        val bot = group.bot!!
        bot.name("not a bot")
        assertFalse(bot.submit())
        assertEquals(localizer.text(StringKeys.telegramAddBotInvalid), bot.state.value.failure)
        assertTrue(routes.requests.isEmpty())
        bot.name("@helper_bot")
        assertTrue(bot.submit())
        assertTrue("helper_bot" in routes.sent("/telegram/dialogs/chat-9/members/add").single())
    }

    @Test
    fun invitesReadActiveAndRevokedAndANewLinkKeepsItsLimitOnlyWithoutApproval() = runBlocking {
        val now = Instant.parse("2026-03-01T10:00:00Z")
        // Two answers are queued on the same path: reload takes the first as active links (primary
        // +P, additional +A) and the second as revoked links (+R).
        routes.on("/telegram/dialogs/chat-9/invites", done("invites", """{"kind":"invites","invites":[${invite("https://t.me/+P", primary = true)},${invite("https://t.me/+A")}]}"""))
        routes.on("/telegram/dialogs/chat-9/invites", done("invites", """{"kind":"invites","invites":[${invite("https://t.me/+R", revoked = true)}]}"""))
        routes.on("/telegram/dialogs/chat-9/invites/create", done("invite", """{"kind":"invite","invite":${invite("https://t.me/+N")}}"""))
        val invites = group.invites!!

        invites.reload()
        val book = assertIs<Loaded.Ready<life.lifeos.feature.telegramadmin.model.InviteBook>>(invites.state.value.book).value
        assertEquals("https://t.me/+P", book.primary?.link)
        assertEquals(listOf("https://t.me/+A"), book.additional.map { it.link })
        assertEquals(listOf("https://t.me/+R"), book.revoked.map { it.link })

        // Worked case: a 40-character title is cut to 32. With requestApproval the usage limit of
        // 10 is dropped to null, without it the limit stays, and the default expiry gives no
        // expiresAt.
        val draft = InviteDraft(usageLimit = 10).title("x".repeat(40))
        assertEquals(32, draft.title.length)
        assertNull(draft.copy(requestApproval = true).form(now).usageLimit)
        assertEquals(10, draft.form(now).usageLimit)
        assertNull(draft.form(now).expiresAt)
        // With a one-day expiry the create request still carries usageLimit 10.
        assertTrue(invites.create(draft.copy(expiry = InviteExpiry.Day), now))
        assertTrue("\"usageLimit\":10" in routes.sent("/telegram/dialogs/chat-9/invites/create").single())
    }

    @Test
    fun chatEditSendsOnlyChangedFieldsAndNeedsATitle() = runBlocking {
        // The info answer is a finished job with no result; the profile is then read again and now
        // shows the title "Crew".
        routes.on("/telegram/dialogs/chat-9/info", """{"id":"c1","kind":"chat_info","state":"done"}""")
        routes.on("/telegram/dialogs/chat-9/profile", done("profile", """{"kind":"profile","blocked":false,"contact":false,"member":true,"muted":false,"peer":"chat-9","peerKind":"group","title":"Crew"}"""))
        val edit = group.edit!!
        // Saving the unchanged profile succeeds without a request; a blank title fails and sets
        // nameRequired; " Crew " is trimmed and sent alone, with no about field.
        edit.start(profile)
        assertTrue(edit.save())
        assertTrue(routes.requests.isEmpty())

        edit.title("   ")
        assertFalse(edit.save())
        assertTrue(edit.state.value.nameRequired)

        edit.title(" Crew ")
        assertTrue(edit.save())
        val body = routes.sent("/telegram/dialogs/chat-9/info").single()
        assertTrue("\"title\":\"Crew\"" in body && "about" !in body)
    }

    @Test
    fun aPreviewArrivingAfterTheLinkWasEditedIsNotShownForTheNewLink() = runBlocking {
        routes.on("/telegram/invites/check", done("invite_check", """{"kind":"invite_check","members":12,"peerKind":"group","requestApproval":false,"title":"Team"}"""))
        val live = LiveJoinPorts(account)
        // lateinit lets the wrapper refer to the model it is passed into.
        lateinit var model: JoinModel
        // The user edits the link while the check is on its way.
        model = JoinModel(object : JoinPorts by live {
            override suspend fun check(link: String) = live.check(link).also { model.link("https://t.me/+Other") }
        }, localizer, "https://t.me/+AbCdEf123")
        model.check()
        assertEquals("https://t.me/+Other", model.state.value.link)
        assertNull(model.state.value.preview)
    }
}
