package life.lifeos.stubs.server

import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.session.AuthApi
import life.lifeos.feature.organizations.api.OrganizationsApi
import life.lifeos.feature.organizations.api.PlatformAdministrationApi
import life.lifeos.feature.organizations.rules.CreateOrganization
import life.lifeos.feature.organizations.rules.OrganizationInvitationLink
import org.junit.jupiter.api.Test

/** Organization and platform administration jobs, through the program's own API classes, against the local server. */
class OrganizationJobTest {
    @Test
    fun `an owner invites by mail, the invitee previews and joins, gets a role and is removed, and administration refuses until granted`() = runBlocking {
        val mails = LinkedBlockingQueue<String>()
        StubServer(mail = mails::put).use { server ->
            server.start(0)
            val alice = MessengerJobTest.Client(server.origin).apply { signIn("alice@example.test", mails) }
            val bob = MessengerJobTest.Client(server.origin).apply { signIn("bob@example.test", mails) }
            val owner = OrganizationsApi(alice.api)
            val acme = owner.create(CreateOrganization("Acme", "o-1"))
            assertEquals(listOf("Acme" to OrganizationRole.Owner), owner.access().organizations.map { it.name to it.role })

            owner.invite("bob@example.test", acme.id)
            val link = Regex("\\S+organizationInvite=\\S+").find(mails.take())!!.value
            val token = OrganizationInvitationLink.token(java.net.URI(link))!!
            val auth = AuthApi(OkHttpTransport(), RequestFactory(Contour("127.0.0.1", "lifeos-prod", origin = server.origin), ClientIdentity("linux", "1.6.0", "2")))
            val preview = auth.organizationInvitationPreview(token)
            assertEquals("Acme" to "alice", preview.organizationName to preview.inviterName)
            assertEquals("Acme", OrganizationsApi(bob.api).accept(token).organizationName)
            assertTrue(owner.invitations(acme.id).none { it.acceptedAt == null })
            assertEquals("invitation_not_pending", assertFailsWith<ApiError> { OrganizationsApi(bob.api).accept(token) }.code)

            val bobId = owner.members(acme.id).single { it.email == "bob@example.test" }.userId
            owner.assign(OrganizationRole.Administrator, bobId, acme.id)
            owner.position("Engineer", bobId, acme.id)
            assertEquals(OrganizationRole.Administrator to "Engineer", owner.members(acme.id).single { it.userId == bobId }.let { it.role to it.position })
            // The only owner can't be demoted, even by themselves.
            val aliceId = owner.members(acme.id).single { it.role == OrganizationRole.Owner }.userId
            assertEquals("last_owner", assertFailsWith<ApiError> { owner.assign(OrganizationRole.Member, aliceId, acme.id) }.code)
            owner.remove(bobId, acme.id)
            assertTrue(OrganizationsApi(bob.api).access().organizations.isEmpty())

            val platform = PlatformAdministrationApi(alice.api)
            assertEquals("platform_administrator_required", assertFailsWith<ApiError> { platform.administrators() }.code)
            server.organizations.grant(server.accounts.all.single { it.id == aliceId })
            assertEquals(listOf("bob"), platform.setAdministrator(bobId, true).map { it.displayName } - "alice")
            assertTrue(platform.audit().any { it.action == "organization.member_removed" && it.targetId == bobId })
        }
    }
}
