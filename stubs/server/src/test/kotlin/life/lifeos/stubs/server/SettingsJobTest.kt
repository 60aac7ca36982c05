package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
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
}
