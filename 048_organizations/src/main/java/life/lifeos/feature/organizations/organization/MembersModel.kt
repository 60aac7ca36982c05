/*
 * Keeps the organization's member list as a load phase in a state flow that starts at Loading and
 * is exposed read-only as phase. load fetches the members of the scope's organization through the
 * shared reloading helper. That helper applies its phase changes to the flow and reports failures
 * to the scope under the organization_members_failed key.
 */
package life.lifeos.feature.organizations.organization

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.feature.organizations.rules.OrganizationMember
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.reloading

/**
 * Owns the organization's membership list.
 */
class MembersModel(private val scope: OrganizationScope) {
    private val mutableState = MutableStateFlow<LoadPhase<List<OrganizationMember>>>(LoadPhase.Loading)

    val phase: StateFlow<LoadPhase<List<OrganizationMember>>> = mutableState.asStateFlow()

    suspend fun load() {
        reloading(
            update = { transform -> mutableState.update(transform) },
            report = { error -> scope.failed("organization_members_failed", error) },
        ) { scope.api.members(scope.organizationId) }
    }
}
