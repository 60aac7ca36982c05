// Local stand-in for the program's organization and platform administration service (the real
// server can't be had here): organizations with their members, roles and positions, e-mail
// invitations (a letter with the sign-in link that holds the token) with their preview and
// acceptance, each account's personal workspace and its link to an organization, the platform
// administrators, the audit log of all of these, and the tenants that administrators manage. No one
// administers the platform unless the system property `lifeos.stub.administrator` names their
// e-mail, or an administrator grants it; the platform screens refuse everyone else. Plans, media
// jobs and provider keys are empty, as nothing here bills, renders or holds keys.
package life.lifeos.stubs.server

import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.AcceptInvitation
import life.lifeos.core.contracts.AcceptedOrganizationInvitation
import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.contracts.AdministrationAuditEntry
import life.lifeos.core.contracts.AdministrationAuditPage
import life.lifeos.core.contracts.CreateInvitation
import life.lifeos.core.contracts.CreateTenantInput
import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.contracts.ManagedTenantPage
import life.lifeos.core.contracts.MediaProviderIncidentPage
import life.lifeos.core.contracts.OrganizationInfo
import life.lifeos.core.contracts.OrganizationInvitation
import life.lifeos.core.contracts.OrganizationInvitationPreview
import life.lifeos.core.contracts.OrganizationInvitationStatus
import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.contracts.OrganizationRoleSerializer
import life.lifeos.core.contracts.PlatformAdministrator
import life.lifeos.core.contracts.ProviderKeyAnomalyPage
import life.lifeos.core.contracts.StalledMediaJobPage
import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.contracts.TenantReceipt
import mockwebserver3.MockResponse

/** The bodies the organization calls send and read, in the shapes the client's own classes give them. */
@Serializable
internal class OrganizationCreation(val name: String, val clientRequestId: String)

@Serializable
internal class RoleAssignment(@Serializable(with = OrganizationRoleSerializer::class) val role: OrganizationRole)

@Serializable
internal class PositionAssignment(val position: String?)

@Serializable
internal class MemberView(
    val userId: String,
    val displayName: String,
    val email: String?,
    @Serializable(with = OrganizationRoleSerializer::class) val role: OrganizationRole,
    val position: String?,
)

@Serializable
internal class MemberListView(val members: List<MemberView>)

@Serializable
internal class PeopleView(val people: List<OrganizationPerson>)

@Serializable
internal class InvitationListView(val invitations: List<OrganizationInvitation>)

@Serializable
internal class AdministratorListView(val administrators: List<PlatformAdministrator>)

@Serializable
internal class PlanListView(val plans: List<SubscriptionPlan>)

@Serializable
internal class ActivityChange(val active: Boolean)

class Organizations(private val accounts: Accounts, private val mail: (String) -> Unit) {
    private class Member(val account: Account, var role: OrganizationRole, var position: String? = null)
    private class Organization(val id: String, var name: String, val created: Instant) {
        val members = LinkedHashMap<String, Member>()
    }
    private class Invitation(val id: String, val token: String, val organization: Organization, val email: String, val inviter: Account) {
        val created: Instant = Instant.now()
        var expires: Instant = created + INVITATION_LIFETIME
        var accepted: Instant? = null
        var revoked: Instant? = null
    }
    private class Tenant(val id: String, val name: String, val email: String, val userId: String, val created: Instant) {
        var active = true
    }

    private val random = SecureRandom()
    private val organizations = LinkedHashMap<String, Organization>()
    private val invitations = LinkedHashMap<String, Invitation>()
    private val administrators = LinkedHashMap<String, Instant>()
    private val tenants = LinkedHashMap<String, Tenant>()
    private val creations = HashMap<String, String>()
    /** Each account's personal workspace: the organization it is linked to. */
    private val personalLinks = HashMap<String, String>()
    private val audit = ArrayList<AdministrationAuditEntry>()

    /** Whether [account] administers the platform: granted here, or named by the server's setting. */
    fun administers(account: Account): Boolean =
        account.id in administrators || System.getProperty(ADMINISTRATOR_SETTING)?.equals(account.email, ignoreCase = true) == true

    /** Makes [account] a platform administrator, as a grant by another one does. */
    fun grant(account: Account) {
        administrators.getOrPut(account.id) { Instant.now() }
    }

    fun access(viewer: Account) = AdministrationAccess(
        organizations = organizations.values.mapNotNull { organization ->
            organization.members[viewer.id]?.let { OrganizationInfo(organization.id, organization.name, it.role) }
        },
        personalOrganizationId = personalLinks[viewer.id],
        personalTenantId = personalTenant(viewer),
        platformAdministrator = administers(viewer),
        runtimeOperator = false,
    )

    /** A new organization with the viewer as its owner; the same request id answers the same one. */
    internal fun create(viewer: Account, input: OrganizationCreation): OrganizationInfo {
        val name = input.name.trim()
        if (name.isEmpty()) throw Refusal(422, "organization_name_required")
        val organization = creations[input.clientRequestId]?.let(organizations::get)
            ?: Organization(UUID.randomUUID().toString(), name, Instant.now()).also {
                it.members[viewer.id] = Member(viewer, OrganizationRole.Owner)
                organizations[it.id] = it
                creations[input.clientRequestId] = it.id
                record(viewer, "organization.created", it.id, it.name)
            }
        return OrganizationInfo(organization.id, organization.name, organization.members[viewer.id]?.role ?: OrganizationRole.Owner)
    }

    internal fun members(viewer: Account, organizationId: String) = MemberListView(
        visible(viewer, organizationId).members.values.map { MemberView(it.account.id, it.account.displayName, it.account.email, it.role, it.position) },
    )

    /** The people of this server who match [query] and aren't members yet. */
    internal fun people(viewer: Account, organizationId: String, query: String): PeopleView {
        val organization = managed(viewer, organizationId)
        return PeopleView(matching(query).filter { it.id !in organization.members }.map { person(it) })
    }

    /** Gives [userId] a role, adding them when they aren't a member yet. */
    internal fun assign(viewer: Account, organizationId: String, userId: String, role: OrganizationRole) {
        val organization = managed(viewer, organizationId)
        val account = accounts.byId(userId) ?: throw Refusal(404, "person_not_found")
        val member = organization.members[userId]
        if (role is OrganizationRole.Unknown) throw Refusal(422, "organization_role_invalid")
        if (!owns(viewer, organization) && (role != OrganizationRole.Member || member != null && member.role != OrganizationRole.Member)) {
            throw Refusal(403, "organization_role_forbidden")
        }
        if (member?.role == OrganizationRole.Owner && role != OrganizationRole.Owner) lastOwner(organization)
        if (member == null) organization.members[userId] = Member(account, role) else member.role = role
        record(viewer, if (member == null) "organization.member_added" else "organization.member_role_changed", account.id, account.displayName)
    }

    internal fun position(viewer: Account, organizationId: String, userId: String, position: String?) {
        val member = changeable(viewer, managed(viewer, organizationId), userId)
        member.position = position?.trim()?.takeIf { it.isNotEmpty() }
        record(viewer, "organization.member_position_changed", userId, member.account.displayName)
    }

    internal fun remove(viewer: Account, organizationId: String, userId: String) {
        val organization = managed(viewer, organizationId)
        val member = changeable(viewer, organization, userId)
        if (member.role == OrganizationRole.Owner) lastOwner(organization)
        organization.members.remove(userId)
        if (personalLinks[userId] == organizationId) personalLinks.remove(userId)
        record(viewer, "organization.member_removed", userId, member.account.displayName)
    }

    /** Links the viewer's personal workspace to an organization of theirs, or unlinks it. */
    fun link(viewer: Account, organizationId: String, linked: Boolean) {
        val organization = visible(viewer, organizationId)
        if (linked) personalLinks[viewer.id] = organization.id else if (personalLinks[viewer.id] == organization.id) personalLinks.remove(viewer.id)
        record(viewer, if (linked) "organization.personal_tenant_attached" else "organization.personal_tenant_detached", organization.id, organization.name)
    }

    fun invitations(viewer: Account, organizationId: String): List<OrganizationInvitation> =
        managed(viewer, organizationId).let { organization -> invitations.values.filter { it.organization === organization }.map(::render) }

    /** Invites [input]'s address; asking again for a pending one sends the same invitation anew. */
    fun invite(viewer: Account, organizationId: String, input: CreateInvitation): OrganizationInvitation {
        val organization = managed(viewer, organizationId)
        val email = input.email.trim().lowercase()
        if (!EMAIL.matches(email)) throw Refusal(422, "invalid_email")
        if (organization.members.values.any { it.account.email.equals(email, ignoreCase = true) }) throw Refusal(409, "already_member")
        val invitation = invitations.values.firstOrNull { it.organization === organization && it.email == email && status(it) == OrganizationInvitationStatus.Pending }
            ?.also { it.expires = Instant.now() + INVITATION_LIFETIME }
            ?: Invitation(UUID.randomUUID().toString(), "${secret()}.${secret()}", organization, email, viewer).also { invitations[it.id] = it }
        mail(
            "To: $email\n${viewer.displayName} invites you to ${organization.name}.\n" +
                "Open: $URL_SCHEME://login?organizationInvite=${invitation.token}\n(valid until ${invitation.expires})",
        )
        record(viewer, "organization.invitation_sent", invitation.id, email)
        return render(invitation)
    }

    fun revoke(viewer: Account, organizationId: String, invitationId: String) {
        val organization = managed(viewer, organizationId)
        val invitation = invitations[invitationId]?.takeIf { it.organization === organization } ?: throw Refusal(404, "invitation_not_found")
        if (status(invitation) != OrganizationInvitationStatus.Pending) throw Refusal(409, "invitation_not_pending")
        invitation.revoked = Instant.now()
        record(viewer, "organization.invitation_revoked", invitation.id, invitation.email)
    }

    /** What a signed-out holder of [token] may see of it. */
    fun preview(token: String?): OrganizationInvitationPreview {
        val invitation = pending(token)
        return OrganizationInvitationPreview(invitation.expires.toString(), invitation.inviter.displayName, invitation.organization.name)
    }

    /** Joins the viewer to the organization, when the invitation was sent to the viewer's address. */
    fun accept(viewer: Account, input: AcceptInvitation): AcceptedOrganizationInvitation {
        val invitation = pending(input.token)
        if (!invitation.email.equals(viewer.email, ignoreCase = true)) throw Refusal(403, "invitation_email_mismatch")
        val now = Instant.now()
        invitation.accepted = now
        invitation.organization.members.getOrPut(viewer.id) { Member(viewer, OrganizationRole.Member) }
        record(viewer, "organization.invitation_accepted", invitation.organization.id, invitation.organization.name)
        return AcceptedOrganizationInvitation(now.toString(), invitation.organization.id, invitation.organization.name)
    }

    internal fun administratorList(viewer: Account) = AdministratorListView(
        platform(viewer).let {
            accounts.all.filter(::administers).map { account ->
                PlatformAdministrator(true, account.displayName, account.email, (administrators[account.id] ?: Instant.EPOCH).toString(), null, account.id)
            }
        },
    )

    internal fun platformPeople(viewer: Account, query: String) = platform(viewer).let { PeopleView(matching(query).map { person(it) }) }

    internal fun setAdministrator(viewer: Account, userId: String, granted: Boolean): AdministratorListView {
        platform(viewer)
        val account = accounts.byId(userId) ?: throw Refusal(404, "person_not_found")
        if (granted) grant(account) else administrators.remove(account.id)
        record(viewer, if (granted) "platform.administrator_granted" else "platform.administrator_revoked", account.id, account.displayName)
        return administratorList(viewer)
    }

    /** The audit log, newest first; with [targetId], only the entries about it. */
    fun auditLog(viewer: Account, targetId: String?) = platform(viewer).let {
        AdministrationAuditPage(audit.filter { targetId == null || it.targetId == targetId || it.targetTenantId == targetId }.asReversed())
    }

    /** Every account's personal workspace and the tenants created here. */
    fun tenants(viewer: Account): ManagedTenantPage {
        platform(viewer)
        val personal = accounts.all.map { ManagedTenant(tenants[personalTenant(it)]?.active ?: true, Instant.EPOCH.toString(), it.email, personalTenant(it), it.displayName) }
        val created = tenants.values.filter { tenant -> personal.none { it.id == tenant.id } }.map { ManagedTenant(it.active, it.created.toString(), it.email, it.id, it.name) }
        return ManagedTenantPage(tenants = personal + created)
    }

    fun createTenant(viewer: Account, input: CreateTenantInput): TenantReceipt {
        platform(viewer)
        val name = input.name.trim()
        val email = input.email.trim().lowercase()
        if (name.isEmpty()) throw Refusal(422, "tenant_name_required")
        if (!EMAIL.matches(email)) throw Refusal(422, "invalid_email")
        val tenant = creations[input.clientRequestId]?.let(tenants::get)
            ?: Tenant(UUID.randomUUID().toString(), name, email, accounts.all.firstOrNull { it.email == email }?.id ?: UUID.randomUUID().toString(), Instant.now())
                .also { tenants[it.id] = it; creations[input.clientRequestId] = it.id }
        record(viewer, "tenant.created", tenant.id, tenant.name, tenant.id)
        return TenantReceipt(tenant.created.toString(), tenant.email, tenant.name, tenant.id, tenant.userId)
    }

    fun setActive(viewer: Account, tenantId: String, active: Boolean) {
        platform(viewer)
        val tenant = tenants[tenantId] ?: accounts.all.firstOrNull { personalTenant(it) == tenantId }
            ?.let { Tenant(tenantId, it.displayName, it.email, it.id, Instant.EPOCH).also { tenants[tenantId] = it } }
            ?: throw Refusal(404, "tenant_not_found")
        tenant.active = active
        record(viewer, if (active) "tenant.activated" else "tenant.deactivated", tenant.id, tenant.name, tenant.id)
    }

    internal fun plans(viewer: Account) = platform(viewer).let { PlanListView(emptyList()) }

    fun providerKeys(viewer: Account) = platform(viewer).let { ProviderKeyAnomalyPage(emptyList(), 0.0, null) }

    fun stalledMedia(viewer: Account) = platform(viewer).let { StalledMediaJobPage(emptyList(), platformWide = true) }

    fun mediaIncidents(viewer: Account) = platform(viewer).let { MediaProviderIncidentPage(emptyList(), platformWide = true) }

    private fun personalTenant(account: Account) = "tenant-${account.id}"

    private fun platform(viewer: Account) {
        if (!administers(viewer)) throw Refusal(403, "platform_administrator_required")
    }

    /** An organization the viewer belongs to (or any, for a platform administrator). */
    private fun visible(viewer: Account, organizationId: String): Organization {
        val organization = organizations[organizationId] ?: throw Refusal(404, "organization_not_found")
        if (viewer.id !in organization.members && !administers(viewer)) throw Refusal(404, "organization_not_found")
        return organization
    }

    /** An organization the viewer may manage: as its owner or administrator, or as a platform administrator. */
    private fun managed(viewer: Account, organizationId: String): Organization = visible(viewer, organizationId).also {
        if (!owns(viewer, it) && it.members[viewer.id]?.role != OrganizationRole.Administrator) throw Refusal(403, "organization_manager_required")
    }

    private fun owns(viewer: Account, organization: Organization) = administers(viewer) || organization.members[viewer.id]?.role == OrganizationRole.Owner

    /** A member the viewer may change: an administrator changes plain members only. */
    private fun changeable(viewer: Account, organization: Organization, userId: String): Member {
        val member = organization.members[userId] ?: throw Refusal(404, "member_not_found")
        if (!owns(viewer, organization) && member.role != OrganizationRole.Member) throw Refusal(403, "organization_role_forbidden")
        return member
    }

    private fun lastOwner(organization: Organization) {
        if (organization.members.values.count { it.role == OrganizationRole.Owner } <= 1) throw Refusal(409, "last_owner")
    }

    private fun pending(token: String?): Invitation {
        val invitation = invitations.values.firstOrNull { it.token == token } ?: throw Refusal(404, "invitation_not_found")
        when (status(invitation)) {
            OrganizationInvitationStatus.Pending -> return invitation
            OrganizationInvitationStatus.Expired -> throw Refusal(410, "invitation_expired")
            else -> throw Refusal(409, "invitation_not_pending")
        }
    }

    private fun status(invitation: Invitation): OrganizationInvitationStatus = when {
        invitation.accepted != null -> OrganizationInvitationStatus.Accepted
        invitation.revoked != null -> OrganizationInvitationStatus.Revoked
        invitation.expires < Instant.now() -> OrganizationInvitationStatus.Expired
        else -> OrganizationInvitationStatus.Pending
    }

    private fun render(invitation: Invitation) = OrganizationInvitation(
        invitation.accepted?.toString(), invitation.created.toString(), invitation.email, invitation.expires.toString(), invitation.id,
        invitation.organization.id, invitation.revoked?.toString(), status(invitation),
    )

    private fun matching(query: String): List<Account> = query.trim().lowercase().let { needle ->
        accounts.all.filter { needle.isEmpty() || needle in it.displayName.lowercase() || needle in it.email.lowercase() }
    }

    private fun person(account: Account) = OrganizationPerson(account.displayName, account.email, null, null, account.id)

    private fun record(actor: Account, action: String, targetId: String?, targetName: String?, tenantId: String? = null) {
        audit += AdministrationAuditEntry(action, actor.displayName, actor.id, Instant.now().toString(), UUID.randomUUID().toString(), targetId, targetName, tenantId)
    }

    private fun secret(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(18).also(random::nextBytes))

    private companion object {
        const val ADMINISTRATOR_SETTING = "lifeos.stub.administrator"
        const val URL_SCHEME = "lifeos-prod"
        val INVITATION_LIFETIME: Duration = Duration.ofDays(7)
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}

internal fun StubServer.Call.organizationRoutes(organizations: Organizations): MockResponse? = with(server) {
    when {
        at("GET", "administration", "access") -> json(organizations.access(viewer()))
        at("POST", "administration", "organizations") -> json(organizations.create(viewer(), body<OrganizationCreation>()))
        at("GET", "administration", "organizations", "*", "members") -> json(organizations.members(viewer(), segments[2]))
        at("GET", "administration", "organizations", "*", "people") -> json(organizations.people(viewer(), segments[2], query("q").orEmpty()))
        at("PUT", "administration", "organizations", "*", "members", "*") ->
            organizations.assign(viewer(), segments[2], segments[4], body<RoleAssignment>().role).let { empty() }
        at("PUT", "administration", "organizations", "*", "members", "*", "position") ->
            organizations.position(viewer(), segments[2], segments[4], body<PositionAssignment>().position).let { empty() }
        at("DELETE", "administration", "organizations", "*", "members", "*") -> organizations.remove(viewer(), segments[2], segments[4]).let { empty() }
        at("POST", "administration", "organizations", "*", "personal-tenant") -> organizations.link(viewer(), segments[2], true).let { empty() }
        at("DELETE", "administration", "organizations", "*", "personal-tenant") -> organizations.link(viewer(), segments[2], false).let { empty() }
        at("GET", "administration", "organizations", "*", "invitations") -> json(InvitationListView(organizations.invitations(viewer(), segments[2])))
        at("POST", "administration", "organizations", "*", "invitations") -> json(organizations.invite(viewer(), segments[2], body<CreateInvitation>()))
        at("DELETE", "administration", "organizations", "*", "invitations", "*") ->
            organizations.revoke(viewer(), segments[2], segments[4]).let { empty() }
        at("GET", "organization-invitations", "preview") -> json(organizations.preview(query("token")))
        at("POST", "organization-invitations", "accept") -> json(organizations.accept(viewer(), body<AcceptInvitation>()))
        at("GET", "administration", "administrators") -> json(organizations.administratorList(viewer()))
        at("GET", "administration", "people") -> json(organizations.platformPeople(viewer(), query("q").orEmpty()))
        at("PUT", "administration", "administrators", "*") -> json(organizations.setAdministrator(viewer(), segments[2], true))
        at("DELETE", "administration", "administrators", "*") -> json(organizations.setAdministrator(viewer(), segments[2], false))
        at("GET", "administration", "audit") -> json(organizations.auditLog(viewer(), query("targetId")))
        at("GET", "administration", "tenants") -> json(organizations.tenants(viewer()))
        at("POST", "administration", "tenants") -> json(organizations.createTenant(viewer(), body<CreateTenantInput>()))
        at("PUT", "administration", "tenants", "*", "active") -> organizations.setActive(viewer(), segments[2], body<ActivityChange>().active).let { empty() }
        at("GET", "administration", "plans") -> json(organizations.plans(viewer()))
        at("GET", "administration", "provider-keys") -> json(organizations.providerKeys(viewer()))
        at("GET", "media", "stalled") -> json(organizations.stalledMedia(viewer()))
        at("GET", "media", "incidents") -> json(organizations.mediaIncidents(viewer()))
        else -> null
    }
}
