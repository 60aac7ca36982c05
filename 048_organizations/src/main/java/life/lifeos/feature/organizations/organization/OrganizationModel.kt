/*
 * Holds the observable state of one organization's page and drives its loading, refreshing and
 * personal-tenant linking. All state sits in a single MutableStateFlow, and every change is an
 * atomic copy of the whole State. refreshAll records the current user, loads the organization
 * context, then members, and loads invitations only after the loaded context shows a manager. link
 * uses the linking flag to block re-entry, turns a failed call into a message on the state, and
 * reloads the context after success.
 */
package life.lifeos.feature.organizations.organization

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.network.ApiError
import life.lifeos.feature.organizations.rules.OrganizationAuthority
import life.lifeos.feature.organizations.rules.PersonalTenantLink
import life.lifeos.feature.organizations.support.Attempt
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.reloading
import life.lifeos.feature.organizations.support.value

/**
 * Model for one organization. Its member and invitation models are bound to the same
 * organization through a shared [OrganizationScope].
 */
class OrganizationModel(
    val organizationId: String,
    environment: OrganizationsEnvironment,
) {
    /** Shared by the member and invitation models. */
    val scope = OrganizationScope(organizationId, environment)

    /**
     * Both child models receive the same scope, so they work on this organization and this
     * environment.
     */
    val members = MembersModel(scope)
    val invitations = InvitationsModel(scope)

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    data class State(
        val phase: LoadPhase<OrganizationContext?> = LoadPhase.Loading,
        val linking: Boolean = false,
        val linkFailure: String? = null,
        val confirmingDetach: Boolean = false,
        /** The signed-in account's own id. */
        val currentUserId: String? = null,
    ) {
        // This is null while the phase holds no value, and also when the access listing does not
        // include this organization.
        val context: OrganizationContext? get() = phase.value
    }

    fun confirmDetach(confirming: Boolean) {
        mutableState.update { it.copy(confirmingDetach = confirming) }
    }

    /**
     * The loaded access listing is reduced to this organization's context through context(), and
     * phase changes go through updatePhase.
     */
    suspend fun load() {
        reloading(
            ::updatePhase,
            { scope.failed("organization_access_failed", it) }) { context(scope.api.access()) }
    }

    suspend fun refreshAll() {
        val you = scope.environment.currentUserId()
        mutableState.update { it.copy(currentUserId = you) }
        load()
        members.load()
        // Invitations are only loaded for managers.
        if (state.value.context?.authority?.manager != true) return
        invitations.load()
    }

    /**
     * Detaches or attaches a personal tenant, then reloads the organization.
     */
    suspend fun link(linked: Boolean) {
        // While a link call is in flight, further calls return at once, so only one request runs
        // at a time.
        if (state.value.linking) return
        // The previous failure is cleared and any open detach confirmation is closed before the
        // request starts.
        mutableState.update { it.copy(linking = true, linkFailure = null, confirmingDetach = false) }
        try {
            when (val done = try {
                scope.api.linkPersonalTenant(organizationId, linked)
                Attempt.Done(Unit)
            } catch (caught: CancellationException) {
                throw caught
            } catch (failure: Exception) {
                Attempt.Refused(
                    ApiError.wrap(failure)
                )
            }) {
                is Attempt.Done -> {
                    scope.done(if (linked) "personal_tenant_attached" else "personal_tenant_detached")
                    // The context is reloaded so the new link state comes from the server.
                    load()
                }

                is Attempt.Refused -> mutableState.update {
                    it.copy(linkFailure = scope.message("personal_tenant_link_failed", done.failure))
                }
            }
        } finally {
            // This runs on success, failure and cancellation alike, so linking is always reset.
            mutableState.update { it.copy(linking = false) }
        }
    }

    fun updatePhase(transform: (LoadPhase<OrganizationContext?>) -> LoadPhase<OrganizationContext?>) {
        mutableState.update { it.copy(phase = transform(it.phase)) }
    }

    /** Builds the context for this organization from the access listing, or null when it isn't listed. */
    private fun context(access: AdministrationAccess): OrganizationContext? {
        // An organization that is missing from the listing gives null instead of an error.
        val own = access.organizations.firstOrNull { it.id == organizationId } ?: return null
        return OrganizationContext(
            organization = own,
            authority = OrganizationAuthority(own.role, access.platformAdministrator),
            link = PersonalTenantLink.of(access.personalOrganizationId, organizationId),
            linkedElsewhere = access.organizations
                .firstOrNull { it.id == access.personalOrganizationId && it.id != organizationId }
                ?.name,
        )
    }
}
