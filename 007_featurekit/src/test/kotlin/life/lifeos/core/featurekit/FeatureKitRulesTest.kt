/*
 * Tests feature-kit rules: setting-surface registration, deferred undoable actions, the intent
 * ledger's keys, composer drafts, share addressing, typed setting values, and account preference
 * reads and writes. Every test shares one Logger whose sink records events into a list, so tests
 * can assert on logged event names. signedIn builds account-scoped defaults for account-1, and two
 * private fakes stand in for a setting surface and for the preferences endpoint.
 */
package life.lifeos.core.featurekit

import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.matches
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.featurekit.share.ShareInbox
import life.lifeos.core.featurekit.share.SharedItems
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.observability.LogEvent
import life.lifeos.core.observability.LogSink
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import org.junit.jupiter.api.Test

class FeatureKitRulesTest {
    /**
     * JUnit Jupiter creates a new instance for each test by default, so recorded events never
     * carry over between tests.
     */
    private val events = mutableListOf<LogEvent>()
    private val logger = Logger("test", object : LogSink {
        override fun record(event: LogEvent) {
            events += event
        }
    })

    /**
     * Each call gets a fresh MemoryKeyValueStore, so drafts, ledgers and pending choices never see
     * another test's data.
     */
    private fun signedIn() = AccountDefaults("lifeos.test", logger, MemoryKeyValueStore()).apply { begin("account-1") }

    @Test
    fun `a second claim on a setting surface is refused and logged, the first stays`() {
        val contributions = FeatureContributions(logger)
        val first = Surface("privacy")
        contributions.add(first)
        // The second surface has the same name but is a new instance, so assertSame proves the
        // first registration kept its place.
        contributions.add(Surface("privacy"))
        assertSame(first, contributions.settingSurface("privacy"))
        assertTrue(events.any { it.name == "setting_surface_duplicate" })
    }

    @Test
    fun `a deferred action hides its rows, undo restores them without sending, flush sends`() = runBlocking<Unit> {
        val toasts = ToastCenter()
        // Work runs inline on Dispatchers.Unconfined. The lambda passed second suspends until
        // cancelled, so nothing is sent unless the test calls flush or settle.
        val deferred = DeferredActions(CoroutineScope(Dispatchers.Unconfined), { awaitCancellation() }, toasts, { Localizer(CatalogLocale.En) }, logger)
        val sent = mutableListOf<String>()
        var undone = false
        // Each action hides one row of the rooms list, marks undone when undone, and appends its
        // id to sent when it is sent.
        fun action(id: String) = DeferredAction(DeferredRows("rooms", mapOf(id to "Room $id")), "Left", onUndo = { undone = true }) {
            sent += id
            emptyList()
        }

        deferred.schedule(action("a"))
        assertEquals(setOf("a"), deferred.hiddenNow("rooms"))
        // performAction runs the toast's action, the undo, which shows the row again. The flush
        // that follows sends nothing, proving an undone action is dropped.
        toasts.performAction()
        assertTrue(undone)
        assertEquals(emptySet(), deferred.hiddenNow("rooms"))
        deferred.flush()
        assertEquals(emptyList(), sent)

        deferred.schedule(action("b"))
        // settle sends the pending action and clears the rows it hid.
        deferred.settle()
        assertEquals(listOf("b"), sent)
        assertEquals(emptySet(), deferred.hiddenNow("rooms"))
    }

    @Test
    fun `the intent ledger keeps one key per intent until it is settled`() {
        val ledger = IntentLedger(signedIn())
        // Keys stay the same for a repeated scope and intent, differ between intents, and after
        // settle the same intent gets a new key.
        val key = ledger.key("rooms", "leave:r1")
        assertEquals(key, ledger.key("rooms", "leave:r1"))
        assertNotEquals(key, ledger.key("rooms", "leave:r2"))
        ledger.settle("rooms", "leave:r1")
        assertNotEquals(key, ledger.key("rooms", "leave:r1"))
    }

    @Test
    fun `composer drafts are kept per room and thread, and an empty write clears one`() {
        val drafts = ComposerDrafts(signedIn())
        drafts.write("hello", "r1")
        drafts.write("in thread", "r1", threadRootId = "m1")
        assertEquals("hello", drafts.text("r1"))
        assertEquals("in thread", drafts.text("r1", "m1"))
        // append on a room with no draft returns true and sets that room's insertion counter to 1.
        assertTrue(drafts.append("more", "r2"))
        assertEquals(1, drafts.insertions.value[drafts.insertionKey("r2")])
        // An empty write clears the draft, which then reads back as empty text.
        drafts.write("", "r1")
        assertEquals("", drafts.text("r1"))
    }

    @Test
    fun `a share addressed to a room is claimed once, only on that room's turn`() {
        val inbox = ShareInbox()
        val items = SharedItems(emptyList(), "look")
        inbox.offer(items)
        inbox.address("r1")
        val route = ConversationRoute("r1")
        // The first claim, whose second route is r2, gets nothing. With both routes r1 the items
        // come out once, a second claim gets null, and the inbox is back to idle.
        assertNull(inbox.claim(route, ConversationRoute("r2")))
        assertSame(items, inbox.claim(route, route))
        assertNull(inbox.claim(route, route))
        assertIs<ShareInbox.State.Idle>(inbox.state.value)
    }

    @Test
    fun `setting values read typed and match as a subset with missing as null`() {
        val values = settingValues("enabled" to true, "mode" to "auto", "note" to null)
        // flag reads only booleans, so the string under mode gives null. matches treats its
        // argument as a subset in which null matches a missing key, and it fails on enabled=false.
        assertEquals(true, values.flag("enabled"))
        assertNull(values.flag("mode"))
        assertEquals("auto", values.word("mode"))
        assertTrue(values.matches(settingValues("mode" to "auto", "absent" to null)))
        assertFalse(values.matches(settingValues("enabled" to false)))
    }

    @Test
    fun `account preferences read a snapshot and sort write refusals from conflicts`() = runBlocking<Unit> {
        val server = PreferencesServer()
        val routes = AccountPreferencesRoutes(server, logger)
        // The fake starts at rev-1 with locale ru. A write carrying rev-1 succeeds and moves the
        // fake to rev-2, so repeating rev-1 gets 409, which reads as Conflict. refuse turns the
        // next write into a 422, which reads as Refused.
        val read = routes.read()!!
        assertEquals("rev-1", read.revision)
        assertEquals("ru", read.choices.locale)

        val written = routes.write(AccountChoices(locale = "en"), "rev-1", fillOnly = false)
        assertEquals("en", assertIs<AccountWrite.Written>(written).snapshot.choices.locale)
        assertEquals(AccountWrite.Conflict, routes.write(AccountChoices(locale = "ru"), "rev-1", fillOnly = false))
        server.refuse = true
        assertIs<AccountWrite.Refused>(routes.write(AccountChoices(locale = "ru"), "rev-2", fillOnly = false))
    }

    @Test
    fun `pending account choices settle only the fields a write carried`() {
        val pending = AccountPendingChoices(signedIn(), logger)
        // settle clears a pending field only when the written value equals it: settling en leaves
        // ru pending, and settling ru clears it.
        pending.add(AccountChoices(locale = "ru"))
        pending.settle(AccountChoices(locale = "en"))
        assertEquals("ru", pending.current().locale)
        pending.settle(AccountChoices(locale = "ru"))
        assertNull(pending.current().locale)
    }

    /**
     * Only surface matters to the duplicate test, and head throws because it is never called.
     */
    private class Surface(override val surface: String) : SettingSurfaceOwner {
        override val applier = SettingApplier.Device
        override fun route(card: SettingCard): Route? = null
        override fun head(card: SettingCard): SettingHeadText = error("unused")
        override suspend fun read(card: SettingCard): Map<String, JsonElement> = emptyMap()
        override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> = emptyList()
        override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) = Unit
    }

    /** The account-preferences resource with a compare-and-swap revision. */
    private class PreferencesServer : ApiClient {
        var revision = 1
        var locale = "ru"
        var refuse = false

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            // A Patch throws 422 when refuse is set, before the revision check. It throws 409
            // unless the body holds the quoted current revision, and otherwise it bumps the
            // revision and takes the locale from the body. Every request then answers with the
            // current locale and revision through the endpoint's own decoder.
            if (endpoint.method == HTTPMethod.Patch) {
                val body = String((endpoint.body as life.lifeos.core.network.RequestBody.Json).bytes)
                if (refuse) throw failure(422, "account_preferences_invalid")
                if (!body.contains("\"rev-$revision\"")) throw failure(409, "account_preferences_revision_conflict")
                revision += 1
                // The pattern needs "locale":"…" with no spaces and word characters only; the !!
                // fails the test if the body holds no locale.
                locale = Regex("\"locale\":\"(\\w+)\"").find(body)!!.groupValues[1]
            }
            val json = """{"locale":"$locale","revision":"rev-$revision"}"""
            return life.lifeos.core.contracts.contractJson.decodeFromString(endpoint.decoder, json)
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse =
            error("unused")

        /**
         * Builds a failure with the given code and status and no retry, which is the shape the
         * preference routes sort into Conflict or Refused.
         */
        private fun failure(status: Long, code: String) =
            ApiError.Failure(ApiFailure(code, emptyMap(), FailureRetry.Never, status))
    }
}
