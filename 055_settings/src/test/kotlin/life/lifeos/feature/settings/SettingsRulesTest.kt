/*
 * Checks the settings feature's rules against an in-memory server that records every call and
 * answers from per-route handlers: password changes, session revocation, invitations, the timezone
 * and delivery-profile cards, settings deep links, double submits and a cancelled revocation. Each
 * test wires a model or surface to its own Server, drives it through public calls, then asserts on
 * both the model state and the recorded calls. A request that no handler expects throws, so the
 * tests also prove which requests were never sent. The reporter, card and logger are built once
 * per test instance with an English localizer.
 */
package life.lifeos.feature.settings

import java.net.URI
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.json.JsonNull
import life.lifeos.core.contracts.AccountSettings
import life.lifeos.core.contracts.AuthSessionSummary
import life.lifeos.core.contracts.ChangePassword
import life.lifeos.core.contracts.CreateInvitation
import life.lifeos.core.contracts.DeliveryProfile
import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.Invitation
import life.lifeos.core.contracts.InvitationList
import life.lifeos.core.contracts.InvitationState
import life.lifeos.core.contracts.RevokedSessions
import life.lifeos.core.contracts.UpdateAccountSettings
import life.lifeos.core.contracts.UpdateDeliveryProfile
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AccountTimeZone
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.navigation.AgentIntegrationRoute
import life.lifeos.core.navigation.ProfileRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsRoute
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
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
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.api.InvitationsApi
import life.lifeos.feature.settings.api.SessionsApi
import life.lifeos.feature.settings.api.SessionsResponse
import life.lifeos.feature.settings.account.DeliveryProfileModel
import life.lifeos.feature.settings.application.TimezoneAccount
import life.lifeos.feature.settings.artifact.AccountExits
import life.lifeos.feature.settings.artifact.PasswordSurface
import life.lifeos.feature.settings.artifact.TimezoneSurface
import life.lifeos.feature.settings.overview.settingsSectionScreens
import life.lifeos.feature.settings.personal.InvitationsModel
import life.lifeos.feature.settings.security.PasswordModel
import life.lifeos.feature.settings.sessions.SessionsModel
import life.lifeos.feature.settings.support.SettingsReporter

class SettingsRulesTest {
    private val log = Logger("test", MemoryLogSink())
    private val reporter = SettingsReporter(ToastCenter(), { Localizer(CatalogLocale.En) }, log)
    /**
     * One card, id r1 with no values of its own, is reused by every surface write in these tests.
     */
    private val card = SettingCard("r1", emptyMap(), Localizer(CatalogLocale.En))

    /** The account's side of the server: each handler answers one "METHOD /path" and may change the state. */
    private class Server : ApiClient {
        val calls = mutableListOf<String>()
        // Handlers are keyed by method and path without query; each receives the JSON body text,
        // or an empty string, and returns the object send hands back as the caller's response
        // type.
        val handlers = mutableMapOf<String, (String) -> Any>()

        @Suppress("UNCHECKED_CAST")
        override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
            val call = "${endpoint.method.rawValue} ${endpoint.path}"
            // Only JSON bodies are captured; any other body, or none, becomes the empty string.
            val body = (endpoint.body as? RequestBody.Json)?.bytes?.let { String(it) }.orEmpty()
            // A password change is recorded as POST /account/password, a space and its JSON, which
            // a test later splits off with substringAfter; trim makes a bodiless call end at its
            // path.
            calls += "$call $body".trim()
            // A call with no registered handler throws, so an unexpected request surfaces as an
            // error instead of a silent default.
            val handler = handlers[call] ?: error("unexpected $call")
            // The cast is unchecked: a handler returning the wrong type fails only where the
            // caller uses the value.
            return handler(body) as Response
        }

        // Raw transfers are not part of these rules; any use throws.
        override suspend fun sendRaw(endpoint: Endpoint<NoContent>, progress: ((Double) -> Unit)?): HTTPResponse = error("unused")
    }

    /**
     * Counts sign-outs so tests can see whether, and how often, a password change ended the
     * session; navigation does nothing and the unsent count is always zero.
     */
    private class Exits : AccountExits {
        var signedOut = 0
        override fun signOut() { signedOut += 1 }
        override fun open(route: Route) = Unit
        override suspend fun unsent(): Int = 0
    }

    /**
     * Builds a session summary for an id; the current flag also picks one of two otherwise fixed
     * timestamps, the later one for the current device.
     */
    private fun session(id: String, current: Boolean) = AuthSessionSummary("2030-01-01T00:00:00Z", current, null, "2030-02-01T00:00:00Z", id, "2030-01-0${if (current) 3 else 2}T00:00:00Z")

    @Test
    fun aPasswordChangeIsCheckedOnTheDeviceAndSignsOutOnceTheServerTakesIt() = runBlocking {
        val server = Server().apply { handlers["POST /account/password"] = { NoContent } }
        val exits = Exits()
        val surface = PasswordSurface(AccountApi(server), exits)
        val blank = assertFailsWith<ApiError.Failure> { surface.write(card, settingValues("new" to "longenough1", "confirmation" to "longenough1")) }
        assertEquals("current_password_invalid", blank.code)
        val mismatch = assertFailsWith<ApiError.Failure> { surface.write(card, settingValues("current" to "old-pass-1", "new" to "longenough1", "confirmation" to "longenough2")) }
        assertEquals("password_confirmation_mismatch", mismatch.code)
        // Both refusals happen on the device: no request was recorded and the user is still signed
        // in.
        assertTrue(server.calls.isEmpty())
        assertEquals(0, exits.signedOut)

        // Only a complete, matching set of values reaches the server, and its acceptance triggers
        // exactly one sign-out.
        surface.write(card, settingValues("current" to "old-pass-1", "new" to "longenough1", "confirmation" to "longenough1"))
        // The recorded call is split after the path to recover the JSON body and decode it as the
        // ChangePassword that was sent.
        val sent = contractJson.decodeFromString(ChangePassword.serializer(), server.calls.single().substringAfter("/account/password "))
        assertEquals("old-pass-1", sent.currentPassword)
        assertEquals(1, exits.signedOut)
    }

    @Test
    fun revokingASessionRemovesItAndRevokingOthersKeepsOnlyThisDevice() = runBlocking {
        val server = Server()
        // The handlers capture this var, so deleting s2 changes what the GET handler returns.
        var sessions = listOf(session("s1", true), session("s2", false), session("s3", false))
        server.handlers["GET /account/sessions"] = { SessionsResponse(sessions) }
        server.handlers["DELETE /account/sessions/s2"] = { sessions = sessions.filterNot { it.id == "s2" }; NoContent }
        // Revoking all other sessions answers only with a count and leaves the GET handler's list
        // untouched, so the single remaining s1 must come from the model itself.
        server.handlers["DELETE /account/sessions"] = { RevokedSessions(1.0) }
        val model = SessionsModel(SessionsApi(server), reporter)
        model.load()
        // Both sides are sorted, so only the set of loaded ids is checked, not their order.
        assertEquals(listOf("s1", "s3", "s2").sorted(), model.state.value.sessions.value.orEmpty().map { it.id }.sorted())

        // Asking to revoke the current device opens no revocation; only other sessions can be
        // chosen.
        model.ask(session("s1", true))
        assertNull(model.state.value.revocation)
        model.ask(model.state.value.sessions.value!!.single { it.id == "s2" })
        model.confirm()
        assertEquals(listOf("s1", "s3"), model.state.value.sessions.value.orEmpty().map { it.id })
        assertNull(model.state.value.revocation)

        // A null target means every other session, which is what the DELETE without an id answers.
        model.ask(null)
        model.confirm()
        assertEquals(listOf("s1"), model.state.value.sessions.value.orEmpty().map { it.id })
    }

    @Test
    fun anInvitationGoesOnlyToAValidAddress() = runBlocking {
        val server = Server()
        // The handler echoes the email it received, so sentTo shows exactly what went over the
        // wire.
        server.handlers["POST /invitations"] = { body ->
            val email = contractJson.decodeFromString(CreateInvitation.serializer(), body).email
            Invitation("2030-01-01T00:00:00Z", email, "2030-01-08T00:00:00Z", "i1", InvitationState.Pending)
        }
        server.handlers["GET /invitations"] = { InvitationList(emptyList()) }
        val model = InvitationsModel(InvitationsApi(server), reporter)
        model.load()
        model.editEmail("not an address")
        model.send()
        // An invalid address is flagged locally, so the only recorded call is still the initial
        // list load.
        assertTrue(model.state.value.emailInvalid)
        assertEquals(listOf("GET /invitations"), server.calls)

        // Capitals and a trailing space check that the address is trimmed and lowercased before it
        // is sent.
        model.editEmail("Friend@Example.org ")
        model.send()
        assertEquals("friend@example.org", model.state.value.sentTo)
        assertEquals(listOf("i1"), model.state.value.invitations.value.orEmpty().map { it.id })
        // A successful send clears the input field.
        assertEquals("", model.state.value.email)
    }

    @Test
    fun theTimezoneCardPinsTheDeviceZoneRefusesUnknownZonesAndSkipsNoChange() = runBlocking {
        val server = Server()
        // The revision starts at 1 with no pinned zone; each accepted PUT stores the next revision
        // as text, so 1 becomes 2.
        var stored = AccountSettings("1", null)
        server.handlers["GET /account/settings"] = { stored }
        server.handlers["PUT /account/settings"] = { body ->
            val update = contractJson.decodeFromString(UpdateAccountSettings.serializer(), body)
            stored = AccountSettings((update.expectedRevision.toInt() + 1).toString(), update.timezone)
            stored
        }
        val clock = object : TimeEnvironment {
            override fun now(): Instant = Instant.parse("2030-01-01T12:00:00Z")
            override val zone: ZoneId = ZoneId.of("UTC")
            override val uses24HourClock: Boolean? = true
        }
        // The clock sits in UTC, while the trailing lambda answers Europe/Paris; that lambda is
        // where the zone pinned below comes from.
        val surface = TimezoneSurface(TimezoneAccount(AccountApi(server), AccountTimeZone(server, log)), clock) { "Europe/Paris" }

        // Turning auto off without naming a zone stores the zone from the lambda.
        surface.write(card, settingValues("auto" to false))
        assertEquals("Europe/Paris", stored.timezone)
        assertFailsWith<ApiError.Failure> { surface.write(card, settingValues("timezone" to "Mars/Base")) }
        surface.write(card, settingValues("timezone" to "Europe/Paris"))
        // Writing the zone that is already stored sends no PUT: only the first write reached the
        // server, and the refused unknown zone never did.
        assertEquals(1, server.calls.count { it.startsWith("PUT") })
        // A JSON null, not a missing key, is what clears the stored zone back to null.
        surface.write(card, mapOf("timezone" to JsonNull))
        assertNull(stored.timezone)
    }

    @Test
    fun aDeliveryAddressIsSavedAsASelectedPlaceAndAStaleProfileIsReread() = runBlocking {
        val server = Server()
        // The profile starts empty at revision 1; each accepted PUT appends a plus sign, so 1
        // becomes 1+.
        var stored = DeliveryProfile(places = emptyList(), revision = "1")
        server.handlers["GET /account/delivery-profile"] = { stored }
        server.handlers["PUT /account/delivery-profile"] = { body ->
            val update = contractJson.decodeFromString(UpdateDeliveryProfile.serializer(), body)
            if (update.expectedRevision != stored.revision) {
                throw ApiError.Failure(ApiFailure("delivery_profile_changed", emptyMap(), FailureRetry.Never, 409))
            }
            stored = DeliveryProfile(update.address, update.notes, update.payment, update.places, "${stored.revision}+", update.selectedPlaceId, update.service)
            stored
        }
        val model = DeliveryProfileModel(AccountApi(server), reporter)
        model.load()
        // An untouched draft cannot be saved.
        assertFalse(model.state.value.canSave)
        // Surrounding spaces check that the address is trimmed; it is stored as a new place that
        // also becomes the selected one.
        model.edit { it.editingAddress("  1 Main St ") }
        model.save()
        assertEquals("1 Main St", stored.places.single().address)
        assertEquals(stored.places.single().id, stored.selectedPlaceId)
        assertEquals(1, model.state.value.savedCount)

        // Another writer changes the revision and adds notes behind the model's back, so the next
        // save carries a stale revision.
        stored = stored.copy(revision = "9", notes = "ring twice")
        model.edit { it.editingAddress("2 Side St") }
        model.save()
        // After the refused save the model has reread the profile: the draft picks up the other
        // writer's notes, and the saved count stays at 1.
        assertEquals("ring twice", model.state.value.draft.notes)
        assertEquals(1, model.state.value.savedCount)
    }

    @Test
    fun settingsLinksOpenTheirSectionAndEverySectionHasAScreen() {
        fun route(link: String) = SettingsDeepLink.route(URI(link))
        // Section names in links are aliases, devices opening Sessions and presence opening
        // Privacy, and both the custom scheme and an https link are accepted.
        assertEquals(SettingsSectionRoute(SettingsSection.Sessions), route("lifeos://settings?section=devices"))
        // When a link has both a section and a tab, the section wins.
        assertEquals(SettingsSectionRoute(SettingsSection.Privacy), route("https://app.example/settings?section=presence&tab=profile"))
        assertEquals(ProfileRoute, route("https://app.example/settings?tab=profile"))
        // A plain integration id opens the integration directly, but one holding an encoded slash
        // falls back to the Hermes section.
        assertEquals(AgentIntegrationRoute("h1"), route("lifeos://settings?section=hermes&integration=h1"))
        assertEquals(SettingsSectionRoute(SettingsSection.Hermes), route("lifeos://settings?section=hermes&integration=a%2Fb"))
        // A section with no route of its own lands on the overview, and a link to another area
        // gives null.
        assertEquals(SettingsRoute, route("lifeos://settings?section=licenses"))
        assertNull(route("lifeos://chats?section=privacy"))
        // lacksScreen holds for a section without a screen, but not once a tab is given as well.
        assertTrue(SettingsDeepLink.lacksScreen(URI("lifeos://settings?section=knowledge")))
        assertFalse(SettingsDeepLink.lacksScreen(URI("lifeos://settings?section=knowledge&tab=privacy")))
        // Every SettingsSection needs an entry in settingsSectionScreens, so adding a section
        // without a screen fails here.
        assertEquals(SettingsSection.entries.toSet(), settingsSectionScreens.keys)
    }

    @Test
    fun twoQuickSubmitsSendThePasswordChangeOnce() = runBlocking {
        val server = Server().apply { handlers["POST /account/password"] = { NoContent } }
        // The unsent-count lookup waits on this deferred, holding both submits inside the model
        // until the test releases it.
        val counted = CompletableDeferred<Int>()
        val model = PasswordModel(AccountApi(server), reporter, unsent = { counted.await() }, signOut = {})
        model.edit { it.copy(current = "old-pass-1", new = "longenough1", confirmation = "longenough1") }
        // Both submits run on the runBlocking thread; yield lets them start and suspend on the
        // deferred before it completes.
        val taps = List(2) { launch { model.submit() } }
        yield()
        counted.complete(0)
        taps.joinAll()
        // Only one POST was recorded, so the second submit did not send while the first was in
        // flight.
        assertEquals(1, server.calls.size)
    }

    @Test
    fun aRevocationCancelledInFlightLeavesTheDialogUsable() = runBlocking {
        val server = Server()
        server.handlers["GET /account/sessions"] = { SessionsResponse(listOf(session("s1", true), session("s2", false))) }
        // The screen leaves while the revoke call is on its way.
        server.handlers["DELETE /account/sessions/s2"] = { throw CancellationException("screen left") }
        val model = SessionsModel(SessionsApi(server), reporter)
        model.load()
        model.ask(model.state.value.sessions.value!!.single { it.id == "s2" })
        // The cancellation propagates out of confirm instead of being reported as a failure.
        assertFailsWith<CancellationException> { model.confirm() }
        // The dialog stays open but is no longer busy, so the user can still dismiss it.
        assertFalse(model.state.value.revocation!!.busy)
        model.cancel()
        assertNull(model.state.value.revocation)
    }
}
