/*
 * Holds the screen state for one organization member in a StateFlow. load fetches the caller's
 * access and the member list, keeps a context only when the caller may manage this member, and
 * seeds an editable draft from it. Edits change only the draft, and save and remove both run
 * through act, which allows one change at a time, reports the outcome and goes back on success.
 * save does nothing until load has produced a Loaded phase with a context.
 */
package life.lifeos.feature.organizations.member

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.navigation.OrganizationMemberRoute
import life.lifeos.core.network.ApiError
import life.lifeos.feature.organizations.organization.OrganizationScope
import life.lifeos.feature.organizations.rules.MemberDraft
import life.lifeos.feature.organizations.rules.OrganizationAuthority
import life.lifeos.feature.organizations.support.Attempt
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.reloading

class MemberModel(
    route: OrganizationMemberRoute,
    environment: OrganizationsEnvironment,
) {
    private val scope = OrganizationScope(route.organizationId, environment)
    private val userId = route.userId

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    data class State(
        val phase: LoadPhase<MemberContext?> = LoadPhase.Loading,
        val draft: MemberDraft? = null,
        val saving: Boolean = false,
        val failure: String? = null,
        val confirmingRemoval: Boolean = false,
    )

    fun editPosition(position: String) {
        // Edits are dropped while a change runs, and before a draft exists the update leaves draft
        // null.
        if (state.value.saving) return
        mutableState.update { it.copy(draft = it.draft?.withPosition(position)) }
    }

    fun choose(role: OrganizationRole) {
        if (state.value.saving) return
        mutableState.update { it.copy(draft = it.draft?.copy(role = role)) }
    }

    fun confirmRemoval(confirming: Boolean) {
        mutableState.update { it.copy(confirmingRemoval = confirming) }
    }

    suspend fun load() {
        // The loader yields null when the organization or member is not found, or when the caller
        // may not manage the member; thrown errors are reported under the given key.
        reloading(::updatePhase,
            { scope.failed("organization_member_failed", it) }) { context() }

        (state.value.phase as? LoadPhase.Loaded<MemberContext>)?.value?.member?.let { value ->
            mutableState.update { it.copy(draft = it.draft ?: MemberDraft.of(value)) }
        }
    }

    suspend fun save() {
        val value = state.value
        val context = (value.phase as? LoadPhase.Loaded<MemberContext>)?.value ?: return
        val member = context.member
        val draft = value.draft ?: return
        // An unchanged draft sends nothing, so saving the same role and position makes no call and
        // stays on the screen.
        if (!draft.changes(member)) return

        act(
            MemberEvent("organization_member_updated", "organization_member_update_failed"),
        ) {
            // Only changed fields are sent, role first; if the role call throws, the position call
            // never runs and the failure is shown.
            if (draft.role != member.role) {
                scope.api.assign(draft.role, userId, scope.organizationId)
            }
            if (draft.normalizedPosition != member.position) {
                scope.api.position(draft.normalizedPosition, userId, scope.organizationId)
            }
        }
    }

    suspend fun remove() {
        // The confirmation closes before acting, even when act then returns early because a change
        // is already running.
        mutableState.update { it.copy(confirmingRemoval = false) }
        act(MemberEvent("organization_member_removed", "organization_member_remove_failed")) {
            scope.api.remove(userId, scope.organizationId)
        }
    }

    // Runs one change at a time; goes back on success, otherwise shows the failure.
    private suspend fun act(event: MemberEvent, work: suspend () -> Unit) {
        // A second call while saving is true returns without doing anything.
        if (state.value.saving) return
        mutableState.update { it.copy(saving = true, failure = null) }
        try {
            val attempt = try {
                work()
                Attempt.Done(Unit)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Attempt.Refused(ApiError.wrap(error))
            }
            when (attempt) {
                is Attempt.Done -> {
                    scope.done(event.done)
                    // With no navigator the success is still reported, but the screen stays.
                    scope.environment.navigator()?.back()
                }
                is Attempt.Refused ->
                    mutableState.update {
                        it.copy(failure = scope.message(event.failed, attempt.failure))
                    }
            }
        } finally {
            // Runs on success, failure and cancellation, so saving never stays true.
            mutableState.update { it.copy(saving = false) }
        }
    }

    private suspend fun context(): MemberContext? {
        val access = scope.api.access()
        val organization = access.organizations.firstOrNull { it.id == scope.organizationId }
            ?: return null
        val members = scope.api.members(scope.organizationId)
        val member = members.firstOrNull { it.userId == userId } ?: return null
        val authority = OrganizationAuthority(organization.role, access.platformAdministrator)
        val context = MemberContext(member, authority)
        // Both the organization role and platform administrator status feed canManage, which also
        // sees the whole member list.
        return context.takeIf { authority.canManage(member, members) }
    }

    private fun updatePhase(transform: (LoadPhase<MemberContext?>) -> LoadPhase<MemberContext?>) {
        mutableState.update { it.copy(phase = transform(it.phase)) }
    }

}
