// Local stand-in for the program's organization and platform administration service (the real
// server can't be had here): organizations with their members, roles and positions, e-mail
// invitations (a letter with the sign-in link that holds the token) with their preview and
// acceptance, each account's personal workspace and its link to an organization, the platform
// administrators, the audit log of all of these, and the tenants that administrators manage. No one
// administers the platform unless the system property `lifeos.stub.administrator` names their
// e-mail, or an administrator grants it; the platform screens refuse everyone else. A tenant's
// subscription names a plan of the catalog (a default one to start with); its quota counts the turns
// its account asked of an agent today, since the last reset; decommissioning closes it step by step,
// a second apart. Setting a provider budget stands for issuing the scope's key; a key kept by a
// deactivated tenant is an orphan in the key sweep. No media job stalls or fails here, so those feeds
// are empty.
package life.lifeos.stubs.server

import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import life.lifeos.core.contracts.AcceptInvitation
import life.lifeos.core.contracts.AccountDeletionRequest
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
import life.lifeos.core.contracts.ProviderBudget
import life.lifeos.core.contracts.ProviderBudgetAvailability
import life.lifeos.core.contracts.ProviderBudgetScopeKind
import life.lifeos.core.contracts.ProviderBudgetState
import life.lifeos.core.contracts.ProviderKeyAnomaly
import life.lifeos.core.contracts.ProviderKeyAnomalyPage
import life.lifeos.core.contracts.ProviderKeyAnomalyState
import life.lifeos.core.contracts.QuotaResetReceipt
import life.lifeos.core.contracts.QuotaUsagePreview
import life.lifeos.core.contracts.ResetQuota
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.contracts.RuntimeAllocationStatusState
import life.lifeos.core.contracts.SetProviderBudget
import life.lifeos.core.contracts.StalledMediaJobPage
import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.contracts.TenantDecommission
import life.lifeos.core.contracts.TenantDecommissionProviderAccess
import life.lifeos.core.contracts.TenantDecommissionProviderAccessState
import life.lifeos.core.contracts.TenantDecommissionState
import life.lifeos.core.contracts.TenantDecommissionStep
import life.lifeos.core.contracts.TenantDecommissionStepFact
import life.lifeos.core.contracts.TenantReceipt
import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.core.contracts.TenantSubscriptionStatus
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

@Serializable
internal class PlanEdit(val dailyTurnLimit: Double?, val enabled: Boolean, val title: String, val revision: String? = null)

@Serializable
internal class PlanAssignment(val expiresAt: String?, val planId: String, val status: String)

@Serializable
internal class BudgetListView(val budgets: List<ProviderBudget>)

class Organizations(private val accounts: Accounts, private val mail: (String) -> Unit, private val messenger: Messenger) {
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
        var deactivated: Instant? = null
        var planId = DEFAULT_PLAN
        var status: TenantSubscriptionStatus = TenantSubscriptionStatus.Active
        var expiresAt: String? = null
        var quotaResetAt: Instant? = null
        val resets = HashMap<String, QuotaResetReceipt>()
        var retiring: Instant? = null
        var retireRequest: String? = null
        var revision = 1
        val budgets = LinkedHashMap<String, Budget>()
    }
    private class Plan(val id: String, var title: String, var enabled: Boolean, var dailyTurnLimit: Double?) {
        var revision = 1
    }
    /** A provider budget of one scope; a set limit stands for the scope's issued key. */
    private class Budget(val scopeId: String, val kind: ProviderBudgetScopeKind, val roomId: String?) {
        var limitCents: Double? = null
        var observed: Instant? = null
        var revision = 1
        val requests = HashMap<String, Double>()
    }

    private val random = SecureRandom()
    private val organizations = LinkedHashMap<String, Organization>()
    private val invitations = LinkedHashMap<String, Invitation>()
    private val administrators = LinkedHashMap<String, Instant>()
    private val tenants = LinkedHashMap<String, Tenant>()
    private val plans = linkedMapOf(DEFAULT_PLAN to Plan(DEFAULT_PLAN, "Free", true, 50.0))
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
                PlatformAdministrator(true, account.displayName, account.email, (administrators[account.id] ?: account.created).toString(), null, account.id)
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

    /** Every account's personal workspace and the tenants created here, less the retired ones. */
    fun tenants(viewer: Account): ManagedTenantPage {
        platform(viewer)
        val personal = accounts.all.map { tenants[personalTenant(it)] ?: Tenant(personalTenant(it), it.displayName, it.email, it.id, it.created) }
        return ManagedTenantPage(
            tenants = (personal + tenants.values.filter { tenant -> personal.none { it.id == tenant.id } }).filter { stage(it) != TenantDecommissionState.Retired }
                .map { ManagedTenant(it.active, it.created.toString(), it.email, it.id, it.name) },
        )
    }

    fun createTenant(viewer: Account, input: CreateTenantInput): TenantReceipt {
        platform(viewer)
        val name = input.name.trim()
        val email = input.email.trim().lowercase()
        val tenant = creations[input.clientRequestId]?.let(tenants::get)?.also {
            if (it.name != name || it.email != email) throw Refusal(409, "request_conflict")
        } ?: run {
            if (name.isEmpty()) throw Refusal(422, "tenant_name_required")
            if (!EMAIL.matches(email)) throw Refusal(422, "invalid_email")
            if (accounts.all.any { it.email.equals(email, ignoreCase = true) } || tenants.values.any { it.email == email }) throw Refusal(409, "email_taken")
            Tenant(UUID.randomUUID().toString(), name, email, UUID.randomUUID().toString(), Instant.now())
                .also { tenants[it.id] = it; creations[input.clientRequestId] = it.id; record(viewer, "tenant.created", it.id, it.name, it.id) }
                .also { mail("To: $email\n${viewer.displayName} opened the account ${it.name} for you.\nSign in with this address: $URL_SCHEME://login") }
        }
        return TenantReceipt(tenant.created.toString(), tenant.email, tenant.name, tenant.id, tenant.userId)
    }

    fun setActive(viewer: Account, tenantId: String, active: Boolean) {
        val tenant = changeable(viewer, tenantId)
        if (tenant.id == personalTenant(viewer)) throw Refusal(409, "own_tenant")
        if (tenant.active != active) tenant.deactivated = if (active) null else Instant.now()
        tenant.active = active
        record(viewer, if (active) "tenant.activated" else "tenant.deactivated", tenant.id, tenant.name, tenant.id)
    }

    fun subscription(viewer: Account, tenantId: String): TenantSubscription =
        platform(viewer).let { subscription(tenant(tenantId)) }

    internal fun assign(viewer: Account, tenantId: String, input: PlanAssignment): TenantSubscription {
        val tenant = changeable(viewer, tenantId)
        val plan = plans[input.planId] ?: throw Refusal(404, "plan_not_found")
        if (!plan.enabled && plan.id != tenant.planId) throw Refusal(409, "plan_disabled")
        val status = TenantSubscriptionStatus.known.firstOrNull { it.raw == input.status } ?: throw Refusal(422, "subscription_status_invalid")
        val expires = input.expiresAt?.let { runCatching { Instant.parse(it) }.getOrNull() ?: throw Refusal(422, "subscription_expiry_invalid") }
        if (expires != null && expires < Instant.now() && input.expiresAt != tenant.expiresAt) throw Refusal(422, "subscription_expiry_past")
        tenant.planId = plan.id
        tenant.status = status
        tenant.expiresAt = input.expiresAt
        record(viewer, "tenant.subscription_changed", tenant.id, plan.title, tenant.id)
        return subscription(tenant)
    }

    fun quota(viewer: Account, tenantId: String): QuotaUsagePreview = platform(viewer).let { quota(tenant(tenantId)) }

    /** Starts the day's count anew, when the operator reviewed the usage as it still stands. */
    fun resetQuota(viewer: Account, tenantId: String, input: ResetQuota): QuotaResetReceipt {
        val tenant = changeable(viewer, tenantId)
        val reason = input.reason.trim()
        tenant.resets[input.clientRequestId]?.let { if (it.reason == reason && it.period == input.period) return it else throw Refusal(409, "request_conflict") }
        if (!input.confirmed || reason.isEmpty()) throw Refusal(422, "quota_reset_unconfirmed")
        val preview = quota(tenant)
        if (input.period != preview.period || input.expectedUsed != preview.used || input.expectedResetAt != preview.resetAt) throw Refusal(409, "quota_preview_stale")
        val now = Instant.now()
        tenant.quotaResetAt = now
        record(viewer, "tenant.quota_reset", tenant.id, reason, tenant.id)
        return QuotaResetReceipt(input.clientRequestId, preview.used, MEASUREMENT, preview.period, reason, now.toString(), tenant.id)
            .also { tenant.resets[input.clientRequestId] = it }
    }

    /** A personal workspace's runtime is its account's; a created tenant has none until its owner signs up. */
    fun runtime(viewer: Account, tenantId: String): RuntimeAllocationStatus = platform(viewer).let {
        val tenant = tenant(tenantId)
        accounts.byId(tenant.userId)?.takeIf { stage(tenant) == TenantDecommissionState.Absent }?.let(accounts::allocation)
            ?: RuntimeAllocationStatus(state = RuntimeAllocationStatusState.Absent)
    }

    fun decommission(viewer: Account, tenantId: String): TenantDecommission = platform(viewer).let { decommission(tenant(tenantId)) }

    fun decommission(viewer: Account, tenantId: String, request: AccountDeletionRequest): TenantDecommission {
        val tenant = tenant(tenantId).also { platform(viewer) }
        if (tenant.retireRequest == request.clientRequestId) return decommission(tenant)
        if (tenant.id == personalTenant(viewer)) throw Refusal(409, "own_tenant")
        if (request.confirmation != DELETION_CONFIRMATION) throw Refusal(422, "confirmation_required")
        if (tenant.retiring != null || request.expectedRevision != tenant.revision.toString()) throw Refusal(409, "revision_conflict")
        tenant.retiring = Instant.now()
        tenant.retireRequest = request.clientRequestId
        tenant.revision++
        tenant.active = false
        record(viewer, "tenant.decommission_requested", tenant.id, tenant.name, tenant.id)
        return decommission(tenant)
    }

    internal fun budgets(viewer: Account, tenantId: String) = platform(viewer).let { tenant(tenantId).let { t -> BudgetListView(budgets(t).map { budget(t, it) }) } }

    /** Raises a scope's limit, which issues its key; the stand-in provider confirms it at once. */
    fun setBudget(viewer: Account, tenantId: String, scopeId: String, input: SetProviderBudget): ProviderBudget {
        val tenant = changeable(viewer, tenantId)
        val budget = budgets(tenant).firstOrNull { it.scopeId == scopeId } ?: throw Refusal(404, "provider_budget_not_found")
        budget.requests[input.clientRequestId]?.let { if (it == input.limitCents) return budget(tenant, budget) else throw Refusal(409, "request_conflict") }
        if (input.expectedRevision != budget.revision.toString()) throw Refusal(409, "revision_conflict")
        if (input.limitCents <= (budget.limitCents ?: 0.0) || input.limitCents > MAXIMUM_CENTS) throw Refusal(422, "provider_budget_invalid")
        if (!tenant.active) throw Refusal(409, "provider_key_blocked")
        budget.limitCents = input.limitCents
        budget.observed = Instant.now()
        budget.revision++
        budget.requests[input.clientRequestId] = input.limitCents
        record(viewer, "tenant.provider_budget_set", scopeId, tenant.name, tenant.id)
        return budget(tenant, budget)
    }

    internal fun plans(viewer: Account) = platform(viewer).let { PlanListView(plans.values.map(::plan)) }

    /** Creates or changes a plan; a change must name the revision it was made from. */
    internal fun savePlan(viewer: Account, id: String, change: PlanEdit): SubscriptionPlan {
        platform(viewer)
        val title = change.title.trim()
        if (!PLAN_ID.matches(id)) throw Refusal(422, "plan_id_invalid")
        if (title.isEmpty() || change.dailyTurnLimit?.let { it < 0 } == true) throw Refusal(422, "plan_invalid")
        val plan = plans[id]
        if (plan != null && change.revision != plan.revision.toString()) throw Refusal(409, "revision_conflict")
        val saved = (plan ?: Plan(id, title, change.enabled, change.dailyTurnLimit).also { plans[id] = it }).apply {
            this.title = title
            enabled = change.enabled
            dailyTurnLimit = change.dailyTurnLimit
            if (plan != null) revision++
        }
        record(viewer, if (plan == null) "plan.created" else "plan.changed", id, title)
        return plan(saved)
    }

    /** The plan card's values: the name, daily limit and state of the plan its target names. */
    internal fun planValues(viewer: Account, target: Map<String, JsonElement>): Map<String, JsonElement> = platform(viewer).let {
        val plan = plans[target.text("planId")] ?: throw Refusal(404, "plan_not_found")
        mapOf(
            "planId" to JsonPrimitive(plan.id), "name" to JsonPrimitive(plan.title), "enabled" to JsonPrimitive(plan.enabled),
            "dailyLimit" to JsonPrimitive(plan.dailyTurnLimit?.toLong()?.toString()),
        )
    }

    /** An applied or undone plan card: the values it names change, the others stay. */
    internal fun writePlan(viewer: Account, values: Map<String, JsonElement>) {
        val plan = plans[values.text("planId")] ?: throw Refusal(404, "plan_not_found")
        val limit = if ("dailyLimit" in values) values.text("dailyLimit")?.let { it.toDoubleOrNull() ?: throw Refusal(422, "plan_invalid") } else plan.dailyTurnLimit
        val enabled = (values["enabled"] as? JsonPrimitive)?.booleanOrNull ?: plan.enabled
        savePlan(viewer, plan.id, PlanEdit(limit, enabled, values.text("name") ?: plan.title, plan.revision.toString()))
    }

    /** The key sweep, run at each read: keys still held by a deactivated tenant are orphans. */
    fun providerKeys(viewer: Account): ProviderKeyAnomalyPage {
        platform(viewer)
        val keyed = tenants.values.map { it to it.budgets.values.count { budget -> budget.limitCents != null } }.filter { it.second > 0 }
        return ProviderKeyAnomalyPage(
            keyed.filter { !it.first.active }.map { (tenant, keys) ->
                ProviderKeyAnomaly(keys.toDouble(), null, (tenant.deactivated ?: Instant.now()).toString(), keys.toDouble(), tenant.budgets.size.toDouble(),
                    ProviderKeyAnomalyState.Orphan, tenant.id, tenant.name)
            },
            keyed.sumOf { it.second }.toDouble(), Instant.now().toString(),
        )
    }

    fun stalledMedia(viewer: Account) = platform(viewer).let { StalledMediaJobPage(emptyList(), platformWide = true) }

    fun mediaIncidents(viewer: Account) = platform(viewer).let { MediaProviderIncidentPage(emptyList(), platformWide = true) }

    private fun personalTenant(account: Account) = "tenant-${account.id}"

    private fun tenant(tenantId: String): Tenant = tenants[tenantId] ?: accounts.all.firstOrNull { personalTenant(it) == tenantId }
        ?.let { Tenant(tenantId, it.displayName, it.email, it.id, it.created).also { tenant -> tenants[tenantId] = tenant } }
        ?: throw Refusal(404, "tenant_not_found")

    /** A tenant a platform administrator may still change: one not being retired. */
    private fun changeable(viewer: Account, tenantId: String): Tenant = tenant(tenantId).also {
        platform(viewer)
        if (it.retiring != null) throw Refusal(409, "tenant_retiring")
    }

    private fun plan(plan: Plan) = SubscriptionPlan(plan.dailyTurnLimit, plan.enabled, plan.id, plan.revision.toString(), plan.title)

    /** The turns the tenant's account asked of an agent since [since]. */
    private fun turns(tenant: Tenant, since: Instant): Int = messenger.rooms.values.filter { it.agentMember != null }
        .sumOf { room -> room.messages.count { it.author.account?.id == tenant.userId && it.createdAt >= since } }

    private fun subscription(tenant: Tenant) = TenantSubscription(
        tenant.expiresAt, plan(plans.getValue(tenant.planId)), tenant.status, tenant.id,
        turns(tenant, LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC)).toDouble(),
    )

    private fun quota(tenant: Tenant): QuotaUsagePreview {
        val today = LocalDate.now(ZoneOffset.UTC)
        val resetAt = tenant.quotaResetAt?.takeIf { it.atZone(ZoneOffset.UTC).toLocalDate() == today }
        val used = turns(tenant, resetAt ?: today.atStartOfDay().toInstant(ZoneOffset.UTC)).toDouble()
        val limit = plans.getValue(tenant.planId).dailyTurnLimit?.toLong()
        return QuotaUsagePreview(
            limit?.let { maxOf(0.0, it - used) }, limit, MEASUREMENT, today.toString(), tenant.planId, resetAt?.toString(), tenant.id, used,
            limit?.takeIf { it > 0 }?.let { used * 100 / it },
        )
    }

    private fun stage(tenant: Tenant): TenantDecommissionState = when {
        tenant.retiring == null -> TenantDecommissionState.Absent
        Instant.now() >= tenant.retiring!! + STEP.multipliedBy(TenantDecommissionStep.known.size.toLong()) -> TenantDecommissionState.Retired
        else -> TenantDecommissionState.Retiring
    }

    /** Each step is done a [STEP] after the one before; the keys go with the credentials. */
    private fun decommission(tenant: Tenant): TenantDecommission {
        val started = tenant.retiring
        val steps = TenantDecommissionStep.known.mapIndexed { index, step ->
            val at = started?.plus(STEP.multipliedBy(index + 1L))?.takeIf { it <= Instant.now() }
            TenantDecommissionStepFact(at?.toString(), at != null, step)
        }
        val revoked = steps.first { it.name == TenantDecommissionStep.CredentialsRevoked }.done
        if (revoked) tenant.budgets.values.forEach { it.limitCents = null }
        return TenantDecommission(
            null, null, tenant.retireRequest, TenantDecommissionProviderAccess(
                if (revoked) TenantDecommissionProviderAccessState.Revoked else TenantDecommissionProviderAccessState.Pending, emptyList(),
            ),
            started?.toString(), if (started == null) emptyList() else listOf("audit"), steps.lastOrNull { it.done && stage(tenant) == TenantDecommissionState.Retired }?.at,
            tenant.revision.toString(), stage(tenant), steps, tenant.id,
        )
    }

    /** The personal scope, and one per group room the tenant's account is in. */
    private fun budgets(tenant: Tenant): List<Budget> {
        val groups = messenger.rooms.values.filter { room -> room.kind == RoomInfoKind.Group && room.members.values.any { it.account?.id == tenant.userId } }
        return (listOf(tenant.id to null) + groups.map { it.id to it.id }).map { (scope, room) ->
            tenant.budgets.getOrPut(scope) { Budget(scope, if (room == null) ProviderBudgetScopeKind.Personal else ProviderBudgetScopeKind.Group, room) }
        }
    }

    private fun budget(tenant: Tenant, budget: Budget) = ProviderBudget(
        availability = if (tenant.active) ProviderBudgetAvailability.Active else ProviderBudgetAvailability.Exhausted,
        desiredLimitCents = budget.limitCents, expiresSoon = false, lowBalance = false, maximumLimitCents = MAXIMUM_CENTS.toLong(),
        observedAt = budget.observed?.toString(), observedLimitCents = budget.limitCents, observedRevision = budget.observed?.let { budget.revision.toString() },
        revision = budget.revision.toString(), roomId = budget.roomId, scopeId = budget.scopeId, scopeKind = budget.kind,
        state = if (budget.limitCents == null) ProviderBudgetState.Unobserved else ProviderBudgetState.Confirmed, tenantId = tenant.id,
    )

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
        /** Seven days, unless the server's setting names another (an ISO-8601 duration such as PT1M). */
        val INVITATION_LIFETIME: Duration = Duration.parse(System.getProperty("lifeos.stub.invitationLifetime") ?: "P7D")
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        const val DEFAULT_PLAN = "free"
        const val MEASUREMENT = "turns"
        const val DELETION_CONFIRMATION = "DELETE-ACCOUNT"
        const val MAXIMUM_CENTS = 100_000.0
        val PLAN_ID = Regex("[a-z][a-z0-9-]{0,47}")
        val STEP: Duration = Duration.ofSeconds(1)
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
        at("GET", "administration", "tenants", "*", "subscription") && organizations.administers(viewer()) -> json(organizations.subscription(viewer(), segments[2]))
        at("PUT", "administration", "tenants", "*", "subscription") -> json(organizations.assign(viewer(), segments[2], body<PlanAssignment>()))
        at("GET", "administration", "tenants", "*", "quota") -> json(organizations.quota(viewer(), segments[2]))
        at("POST", "administration", "tenants", "*", "quota", "reset") -> json(organizations.resetQuota(viewer(), segments[2], body<ResetQuota>()))
        at("GET", "administration", "tenants", "*", "runtime") -> json(organizations.runtime(viewer(), segments[2]))
        at("GET", "administration", "tenants", "*", "decommission") -> json(organizations.decommission(viewer(), segments[2]))
        at("POST", "administration", "tenants", "*", "decommission") ->
            json(organizations.decommission(viewer(), segments[2], body<AccountDeletionRequest>()))
        at("GET", "administration", "tenants", "*", "provider-budgets") -> json(organizations.budgets(viewer(), segments[2]))
        at("PUT", "administration", "tenants", "*", "provider-budgets", "*") ->
            json(organizations.setBudget(viewer(), segments[2], segments[4], body<SetProviderBudget>()))
        at("GET", "administration", "plans") -> json(organizations.plans(viewer()))
        at("PUT", "administration", "plans", "*") -> json(organizations.savePlan(viewer(), segments[2], body<PlanEdit>()))
        at("GET", "administration", "provider-keys") -> json(organizations.providerKeys(viewer()))
        at("GET", "media", "stalled") -> json(organizations.stalledMedia(viewer()))
        at("GET", "media", "incidents") -> json(organizations.mediaIncidents(viewer()))
        else -> null
    }
}
