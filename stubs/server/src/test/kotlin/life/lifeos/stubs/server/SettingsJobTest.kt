package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.FillSecretRequest
import life.lifeos.core.contracts.FillSecretRequestFields
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.SecretRequestArtifact
import life.lifeos.core.contracts.SecretRequestState
import life.lifeos.core.contracts.SettingChoice
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.navigation.Route
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MemoryKeyValueStore
import life.lifeos.core.sync.deleteFaceRecognitionProfile
import life.lifeos.core.sync.decideFaceConsent
import life.lifeos.core.sync.faceConsentRequests
import life.lifeos.core.sync.faceRecognitionProfiles
import life.lifeos.core.sync.faceRecognizers
import life.lifeos.core.sync.revokeFaceRecognizer
import life.lifeos.core.sync.setFaceRecognition
import life.lifeos.core.contracts.DecideFaceConsentDecision
import life.lifeos.feature.secretrequestartifact.SecretRequestApi
import life.lifeos.feature.secretrequestartifact.SecretRequestModel
import life.lifeos.feature.secretrequestartifact.SecretRequestPhase
import life.lifeos.feature.settingartifact.RemoteSettingDecisionApi
import life.lifeos.feature.settingartifact.SettingCards
import life.lifeos.feature.settingartifact.SettingPhase
import life.lifeos.feature.settingartifact.SettingServices
import life.lifeos.feature.settings.api.HermesLinksApi
import life.lifeos.feature.settings.api.OwnerSecretsApi
import life.lifeos.feature.settings.integrations.IntegrationsApi
import life.lifeos.core.contracts.CreateHermesIntegration
import life.lifeos.core.contracts.CreateHermesLink
import life.lifeos.core.contracts.HermesLinkState
import life.lifeos.core.contracts.PutHermesLinkPeer
import life.lifeos.feature.settings.artifact.PrivacySurface
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.MemoryLogSink
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.api.AdministrationApi
import life.lifeos.feature.settings.api.BillingApi
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.personal.SubscriptionModel
import life.lifeos.feature.settings.privacy.PrivacyFlag
import life.lifeos.feature.settings.privacy.PrivacyModel
import life.lifeos.feature.settings.profile.AvatarModel
import life.lifeos.feature.settings.profile.AvatarPreparer
import life.lifeos.feature.settings.profile.ProfileModel
import life.lifeos.feature.settings.security.AccountDeletionModel
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.core.contracts.UpdateVoiceModeSettings
import life.lifeos.core.voicemode.VoiceModeApi
import life.lifeos.feature.settings.voicemode.VoiceModeDraft
import life.lifeos.feature.settings.voicemode.VoiceModeSettingsModel
import org.junit.jupiter.api.Test

/** The account settings' jobs through the settings part's own models, against the local server. */
class SettingsJobTest {
    private val reporter = SettingsReporter(ToastCenter(), { Localizer(CatalogLocale.En) }, Logger("test", MemoryLogSink()))

    private fun profile(client: MessengerJobTest.Client) = ProfileApi(client.api).let { api ->
        ProfileModel(api, AccountApi(client.api), AvatarModel(api, reporter, object : AvatarPreparer {
            override suspend fun prepare(bytes: ByteArray) = error("no avatar is picked here")
        }))
    }

    @Test
    fun `a saved profile shows to others, a taken handle is flagged, privacy sticks, and a deleted account can sign up anew`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }

            val mine = profile(alice).apply { load() }
            mine.edit { it.editingName("Alice Liddell").editingHandle("@Alice") }
            mine.save()
            assertEquals(1, mine.state.value.savedCount)
            assertEquals("Alice Liddell", bob.messenger.people("alice").people.single().displayName)

            val his = profile(bob).apply { load() }
            his.edit { it.editingHandle("alice") }
            his.save()
            assertTrue(his.state.value.draft.handleTaken)
            assertEquals(0, his.state.value.savedCount)

            PrivacyModel(ProfileApi(alice.api), reporter, onPreviewHidden = {}).apply { load() }.set(PrivacyFlag.ReadReceipts, false)
            assertFalse(ProfileApi(alice.api).load().readReceiptsVisible)

            // No paid plan and no balance for a new account.
            val plan = SubscriptionModel(AdministrationApi(alice.api), reporter).apply { load() }.state.value.value!!
            assertEquals("free", plan.plan.id)
            assertEquals(0.0, BillingApi(alice.api).balance().balanceCents)

            var signedOut = false
            val deletion = AccountDeletionModel(AccountApi(alice.api), reporter) { signedOut = true }
            deletion.ask()
            deletion.confirm()
            assertTrue(signedOut)
            // The address is new again: signing in by code makes a new account.
            MessengerJobTest.Client(server.origin).signIn("alice@example.test", mails)
        }
    }

    @Test
    fun `a privacy change the agent proposes is read, applied and undone, and a stale decision is refused`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val card = answer(alice, room, "setting privacy; readReceiptsVisible=false")
            val model = SettingCards(cardServices(alice, PrivacySurface(ProfileApi(alice.api)) {})).model(room, card.id)
            model.refresh()
            val proposed = assertIs<SettingPhase.Ready>(model.phase.value)
            assertTrue(proposed.face.decides)
            assertEquals(false, proposed.face.values.flag("readReceiptsVisible"))
            assertEquals(true, proposed.face.values.flag("presenceVisible"))

            model.decisions.decideNow(SettingChoice.Apply)
            assertEquals(SettingState.Applied, model.ready!!.face.view.state)
            assertFalse(ProfileApi(alice.api).load().readReceiptsVisible)
            // The first revision is gone: deciding on it again is refused.
            val stale = assertFailsWith<ApiError.Failure> {
                RemoteSettingDecisionApi(alice.api).decide(room, card.id, life.lifeos.core.contracts.SettingChoiceRequest("again", SettingChoice.Decline, "1"))
            }
            assertEquals("setting_revision_conflict", stale.failure.code)
            model.decisions.decideNow(SettingChoice.Undo)
            assertEquals(SettingState.Undone, model.ready!!.face.view.state)
            assertTrue(ProfileApi(alice.api).load().readReceiptsVisible)
        }
    }

    @Test
    fun `a secret the agent asks for is refused without its asked field, then lands in the owner secrets, and another is declined`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val room = alice.messenger.mainRoom().room.id
            val model = secretRequest(alice, room, "secret github; the release token; email")
            model.load()
            assertEquals("github", assertIs<SecretRequestPhase.Ready>(model.phase.value).view.service)
            assertFalse(model.fill(FillSecretRequest(value = "ghp_1")))
            assertEquals("validation_failed", (model.refusal.value as ApiError.Failure).failure.code)
            assertTrue(model.fill(FillSecretRequest(FillSecretRequestFields(email = "alice@example.test"), "ghp_1")))
            assertEquals(SecretRequestState.Filled, assertIs<SecretRequestPhase.Ready>(model.phase.value).view.state)
            assertTrue(OwnerSecretsApi(alice.api).view().labels.single { it.label == "github" }.hasValue)
            // A filled request takes no second answer.
            assertFalse(model.revoke())

            val declined = secretRequest(alice, room, "secret jira; to read the board")
            assertTrue(declined.revoke())
            assertEquals(SecretRequestState.Revoked, assertIs<SecretRequestPhase.Ready>(declined.phase.value).view.state)
        }
    }

    @Test
    fun `a granted face consent is listed on both sides and each side can take it back`() = runBlocking<Unit> {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val carol = MessengerJobTest.Client(server.origin).apply { signIn("carol@example.test", mails) }
            for (person in listOf(bob, carol)) {
                val id = person.messenger.profile().id
                alice.messenger.setFaceRecognition(id, true)
                person.messenger.decideFaceConsent(person.messenger.faceConsentRequests().requests.single().id, DecideFaceConsentDecision.Grant)
            }
            val profiles = alice.messenger.faceRecognitionProfiles().profiles
            assertEquals(listOf("bob", "carol"), profiles.map { it.displayName })
            assertEquals(listOf("alice"), bob.messenger.faceRecognizers().owners.map { it.owner.displayName })

            alice.messenger.deleteFaceRecognitionProfile(profiles.first().id)
            assertEquals(emptyList(), bob.messenger.faceRecognizers().owners)
            carol.messenger.revokeFaceRecognizer(alice.messenger.profile().id)
            assertEquals(emptyList(), alice.messenger.faceRecognitionProfiles().profiles)
            assertFailsWith<ApiError.Failure> { carol.messenger.revokeFaceRecognizer(alice.messenger.profile().id) }
        }
    }

    @Test
    fun `a link to an outside agent is made with a code, turns active with its peer, and is revoked, and so is an agent box`() = runBlocking<Unit> {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val links = HermesLinksApi(alice.api)
            val created = links.create(CreateHermesLink("link-1", "Home box"))
            assertTrue(created.connectCode!!.code.isNotEmpty())
            links.create(CreateHermesLink("link-2", "Office box"))
            assertEquals(listOf("Home box", "Office box"), links.list().map { it.name })
            val id = created.link.id
            val token = links.token(id).token
            val bad = assertFailsWith<ApiError.Failure> { links.peer(id, PutHermesLinkPeer(token, "not an address")) }
            assertEquals("validation_failed", bad.failure.code)
            assertEquals(HermesLinkState.Active, links.peer(id, PutHermesLinkPeer(token, "https://box.example.test")).state)
            links.revoke(id)
            assertEquals(listOf("Office box"), links.list().map { it.name })
            assertEquals("hermes_link_not_found", assertFailsWith<ApiError.Failure> { links.code(id) }.failure.code)

            // An agent box gets its code and bootstrap token; until it connects it lists no agents.
            val boxes = IntegrationsApi(alice.api)
            val box = boxes.create(CreateHermesIntegration("box-1", "Server box"))
            assertTrue(box.connectCode != null && boxes.bootstrapToken(box.integration.id).bootstrapToken.isNotEmpty())
            assertEquals(emptyList(), boxes.refreshAgents(box.integration.id).agents)
            boxes.revoke(box.integration.id)
            assertEquals(emptyList(), boxes.list())
        }
    }

    /** The setting card's services for [client], with [owner] as the one surface it knows. */
    internal fun cardServices(client: MessengerJobTest.Client, owner: SettingSurfaceOwner) = object : SettingServices {
        private val ledger = IntentLedger(AccountDefaults("127.0.0.1", client.logger, MemoryKeyValueStore()).also { it.begin("alice") })
        override val api = RemoteSettingDecisionApi(client.api)
        override val logger = client.logger
        override val work = CoroutineScope(SupervisorJob())
        override val localizer = Localizer(CatalogLocale.En)
        override fun owner(surface: String) = owner.takeIf { it.surface == surface }
        override fun clientRequestId(intent: String) = ledger.key("setting-decision", intent)
        override fun settle(intent: String) = ledger.settle("setting-decision", intent)
        override fun personal(roomId: String) = true
        override fun open(route: Route) = Unit
    }

    @Test
    fun `a chosen voice and instructions are saved and read back, and a voice not offered is refused`() = runBlocking<Unit> {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val api = VoiceModeApi(alice.api) { "en" }
            val model = VoiceModeSettingsModel(api, reporter, offered = { true }).apply { load() }
            val offered = model.state.value.settings.value!!.voices.map { it.id }
            assertTrue(offered.size > 1)
            model.edit { it.copy(voice = offered[1], announce = true).editingInstructions("  Speak slowly.  ") }
            model.save()
            assertEquals(1, model.state.value.savedCount)
            val saved = VoiceModeSettingsModel(api, reporter, offered = { true }).apply { load() }.state.value.draft
            assertEquals(VoiceModeDraft(offered[1], "Speak slowly.", true), saved)
            model.edit { it.editingInstructions("x".repeat(1001)) }
            assertFalse(model.state.value.canSave)
            val refused = assertFailsWith<ApiError.Failure> { api.saveSettings(UpdateVoiceModeSettings(false, "", voice = "nobody")) }
            assertEquals("voice_mode_settings_invalid", refused.failure.code)
        }
    }

    private suspend fun secretRequest(client: MessengerJobTest.Client, room: String, text: String): SecretRequestModel {
        val file = answer(client, room, text)
        val payload = client.messenger.artifactContent(room, file.id, download = false).body
        val request = contractJson.decodeFromString(SecretRequestArtifact.serializer(), payload.decodeToString()).requestId
        return SecretRequestModel(request, SecretRequestApi(client.api), client.logger)
    }

    /** Asks the main room's agent and waits for the file its answer carries. */
    internal suspend fun answer(client: MessengerJobTest.Client, room: String, text: String): RoomArtifact = made(client, room, text).artifact
}
