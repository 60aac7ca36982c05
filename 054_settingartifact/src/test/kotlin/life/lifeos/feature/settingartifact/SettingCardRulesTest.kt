/*
 * Tests the setting card model end to end against a fake server, a device-stored accent owner and
 * in-memory services. The Server fake checks each decision's revision, bumps the revision on
 * success and records every request. For reads it only checks the path. Services wires a real
 * IntentLedger over an in-memory store, so client request ids behave as the model expects, and
 * treats only room r1 as personal. Each test builds a model and calls refresh to reach Ready. It
 * then drives decideNow or editNow and checks the server, the owner's stored value and the face.
 */
package life.lifeos.feature.settingartifact

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.SettingArtifactView
import life.lifeos.core.contracts.SettingChoice
import life.lifeos.core.contracts.SettingChoiceRequest
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.contracts.SettingSurface
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.Route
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
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore

class SettingCardRulesTest {
    private val log = Logger("test", MemoryLogSink())

    /** The server's setting artifact: decisions are revision-checked and change its state. */
    private class Server(var view: SettingArtifactView) : ApiClient {
        // Every decision body in arrival order, refused ones included, since the body is recorded
        // before any refusal is thrown.
        val requests = mutableListOf<SettingChoiceRequest>()
        // A one-shot failure: it is cleared before it is thrown, so only the next decision fails.
        var refuseNext: ApiError? = null

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            if (endpoint.path.endsWith("/setting-decision")) {
                val request = contractJson.decodeFromString(SettingChoiceRequest.serializer(), String((endpoint.body as RequestBody.Json).bytes))
                requests += request
                refuseNext?.let { refuseNext = null; throw it }
                // A decision made against an older revision is refused with a 409 conflict and
                // leaves the view untouched.
                if (request.revision != view.revision) {
                    throw ApiError.Failure(ApiFailure("setting_revision_conflict", emptyMap(), FailureRetry.Never, 409))
                }
                // Revisions are numeric strings: "1" becomes "2".
                val next = (view.revision.toInt() + 1).toString()
                view = when (request.choice) {
                    // Apply keeps the previous values the client sent, which the face later reads
                    // for an undone card.
                    SettingChoice.Apply -> view.copy(state = SettingState.Applied, previous = request.previous, revision = next)
                    SettingChoice.Undo -> view.copy(state = SettingState.Undone, revision = next)
                    else -> view.copy(state = SettingState.Declined, revision = next)
                }
            } else {
                // Reads must target artifact a1 in room r1 or r2. Any other path fails the test.
                assertTrue(endpoint.path.matches(Regex("/rooms/r[12]/artifacts/a1/setting")))
            }
            // Reads and decisions both answer with the current view.
            return view as Response
        }

        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /** A device-applied accent choice, stored on this device. */
    private class Accent : SettingSurfaceOwner {
        /**
         * Starts at blue, so applying the green proposal and undoing it can be told apart.
         */
        var stored = "blue"
        override val surface = "accent"
        /**
         * Device-applied: write changes the value on this device, not on the server.
         */
        override val applier = SettingApplier.Device
        /**
         * No route, so the card is never clickable.
         */
        override fun route(card: SettingCard): Route? = null
        override fun head(card: SettingCard) = SettingHeadText(IconName.PALETTE, "Accent", "Settings")
        override suspend fun read(card: SettingCard): Map<String, JsonElement> = settingValues("accent" to stored)
        /**
         * One option line per colour, marked selected when it matches the accent value given.
         */
        override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> =
            listOf("blue", "green").map { SettingLineSpec.Option("accent", it, SettingLineText(it), values.word("accent") == it, JsonPrimitive(it)) }
        override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
            // A missing accent key throws, which the edit test uses to force a failed write.
            stored = values.word("accent") ?: throw IllegalArgumentException("accent_missing")
        }
    }

    private inner class Services(server: Server, private val owners: List<SettingSurfaceOwner>) : SettingServices {
        /**
         * Begins one account on the in-memory defaults before the ledger is built over them.
         */
        private val ledger = IntentLedger(AccountDefaults("app.example", log, MemoryKeyValueStore()).also { it.begin("account-1") })
        override val api = RemoteSettingDecisionApi(server)
        override val logger = log
        /**
         * A SupervisorJob keeps one failed child job from cancelling the scope's others.
         */
        override val work = CoroutineScope(SupervisorJob())
        override val localizer = Localizer(CatalogLocale.En)
        val opened = mutableListOf<Route>()
        override fun owner(surface: String) = owners.firstOrNull { it.surface == surface }
        /**
         * The same intent keeps returning the same key until settle is called for it.
         */
        override fun clientRequestId(intent: String) = ledger.key("setting-decision", intent)
        override fun settle(intent: String) = ledger.settle("setting-decision", intent)
        /**
         * Only r1 counts as personal; r2 stands for another user's room.
         */
        override fun personal(roomId: String) = roomId == "r1"
        override fun open(route: Route) { opened += route }
    }

    /**
     * A device-applied proposal to set accent to green at revision "1", schema 1 unless given.
     */
    private fun proposal(surface: String = "accent", schema: Long = 1) = SettingArtifactView(
        appliedBy = life.lifeos.core.contracts.SettingApplier.Device, proposal = mapOf("accent" to JsonPrimitive("green")),
        revision = "1", schemaVersion = schema, state = SettingState.Proposal, surface = SettingSurface.of(surface),
    )

    private fun ready(model: SettingCardModel) = assertIs<SettingPhase.Ready>(model.phase.value)

    @Test
    fun approvingAProposalAppliesItOnTheDeviceAndUndoPutsTheOldValueBack() = runBlocking {
        val server = Server(proposal())
        val accent = Accent()
        val model = SettingCards(Services(server, listOf(accent))).model("r1", "a1")
        // refresh reads the artifact and the owner's current value to reach the Ready phase.
        model.refresh()
        assertTrue(ready(model).face.decides)
        // A proposal's face shows the proposed value, not the stored one.
        assertEquals("green", ready(model).face.values.word("accent"))

        model.decisions.decideNow(SettingChoice.Apply)

        val sent = server.requests.single()
        // The request carries the owner's value from before the apply, blue, read from the device.
        assertEquals(mapOf("accent" to JsonPrimitive("blue")), sent.previous)
        assertEquals("green", accent.stored)
        assertEquals(SettingState.Applied, ready(model).face.view.state)
        assertTrue(ready(model).face.undoes)

        // Undo writes the previous value back through the owner.
        model.decisions.decideNow(SettingChoice.Undo)
        assertEquals("blue", accent.stored)
        assertEquals(SettingState.Undone, ready(model).face.view.state)
        // An undone card cannot be decided again.
        assertFalse(ready(model).face.decides)
    }

    @Test
    fun aRefusedDecisionRereadsTheCardAndOnlyAnAnswerClosesTheRequestId() = runBlocking {
        val server = Server(proposal())
        val model = SettingCardModel("r1", "a1", Services(server, listOf(Accent())))
        model.refresh()
        // Raising the server's revision makes the model's next decision stale.
        server.view = server.view.copy(revision = "5")

        model.decisions.decideNow(SettingChoice.Decline)
        val notice = assertIs<SettingNotice.Refused>(ready(model).notice)
        assertEquals("setting_revision_conflict", notice.error.code)
        // The conflict made the model reread the card, so the face holds revision 5 and no pending
        // decision.
        assertEquals("5", ready(model).face.view.revision)
        assertNull(ready(model).face.pending)

        // A lost connection leaves the same decision retryable under the same id; an answer closes it.
        server.refuseNext = ApiError.wrap(java.io.IOException("offline"))
        // A transport failure leaves the intent open, so this retry's id is reused next time.
        model.decisions.decideNow(SettingChoice.Decline)
        // A 403 is still an answer from the server, so it settles the intent.
        server.refuseNext = ApiError.Failure(ApiFailure("setting_decision_not_allowed", emptyMap(), FailureRetry.Never, 403))
        model.decisions.decideNow(SettingChoice.Decline)
        // The revision now matches, so this decision succeeds under a fresh id.
        model.decisions.decideNow(SettingChoice.Decline)
        // Skips the first conflict request. ids holds the offline try, the 403 try and the final
        // success.
        val ids = server.requests.drop(1).map { it.clientRequestId }
        assertEquals(ids[0], ids[1])
        assertNotEquals(ids[1], ids[2])
        assertEquals(SettingState.Declined, server.view.state)
    }

    @Test
    fun anotherUsersCardOrANewerSchemaOrAnUnknownSurfaceCannotBeDecided() = runBlocking {
        // r2 is not personal, so the card shows but cannot be decided.
        val other = SettingCardModel("r2", "a1", Services(Server(proposal()), listOf(Accent())))
        other.refresh()
        assertFalse(ready(other).face.decides)

        val newer = SettingCardModel("r1", "a1", Services(Server(proposal(schema = 2)), listOf(Accent())))
        newer.refresh()
        // Schema 2 is above the supported version, so the model falls back with SchemaTooNew.
        assertEquals(FallbackReason.SchemaTooNew, assertIs<SettingPhase.Fallback>(newer.phase.value).reason)

        val unknown = SettingCardModel("r1", "a1", Services(Server(proposal(surface = "weather")), listOf(Accent())))
        unknown.refresh()
        // No owner serves "weather", so the model falls back with UnknownType.
        assertEquals(FallbackReason.UnknownType, assertIs<SettingPhase.Fallback>(unknown.phase.value).reason)
    }

    @Test
    fun anEditCardWritesOnTheDeviceAndAFailedWriteKeepsTheOldValue() = runBlocking {
        val accent = Accent()
        val model = SettingCardModel("r1", "a1", Services(Server(proposal().copy(state = SettingState.Edit)), listOf(accent)))
        model.refresh()
        assertTrue(ready(model).face.editable)

        // editNow writes through the owner, and edits counts each edit that succeeded.
        model.decisions.editNow(settingValues("accent" to "green"))
        assertEquals("green", accent.stored)
        assertEquals(1, ready(model).face.edits)

        // Without an accent key the write throws. The notice turns Refused, while the shown value
        // and edit count stay as they were.
        model.decisions.editNow(settingValues("other" to "x"))
        assertIs<SettingNotice.Refused>(ready(model).notice)
        assertEquals("green", ready(model).face.values.word("accent"))
        assertEquals(1, ready(model).face.edits)
    }

    @Test
    fun faceValuesFollowTheStateOfTheRecord() {
        val view = proposal().copy(previous = mapOf("accent" to JsonPrimitive("red"), "size" to JsonPrimitive("s")))
        val current = settingValues("accent" to "blue")
        // A proposal shows the proposed green over the current blue.
        assertEquals("green", SettingFace.shown(view, current).word("accent"))
        // An edit card shows the device's current value.
        assertEquals("blue", SettingFace.shown(view.copy(state = SettingState.Edit), current).word("accent"))
        // Undone: the current accent wins over the previous red, and the previous values fill keys
        // the current map lacks, such as size.
        val undone = SettingFace.shown(view.copy(state = SettingState.Undone), current)
        assertEquals("blue", undone.word("accent"))
        assertEquals("s", undone.word("size"))
    }

    @Test
    fun serverOnlySurfacesShowServerValuesAndRefuseWrites() = runBlocking<Unit> {
        val calls = ServerOnlySurfaces.all.single { it.surface == "calls" }
        val card = SettingCard("r1", emptyMap(), Localizer(CatalogLocale.En))
        // Contacts is the second option, so only it is selected.
        val lines = calls.lines(card, settingValues("whoCanCall" to "contacts"))
        assertEquals(listOf(false, true), lines.map { (it as SettingLineSpec.Option).selected })
        // With no values, the surface offers no lines.
        assertTrue(calls.lines(card, emptyMap()).isEmpty())
        assertFalse(calls.writable)
        // A server-only surface is not writable, and writing throws UnsupportedOperationException.
        assertFailsWith<UnsupportedOperationException> { calls.write(card, settingValues("whoCanCall" to "everyone")) }
    }
}
