/*
 * Keeps the organizations screen's load phase for administration access in a state flow, starting
 * at Loading. load passes reloading three things: updatePhase as its only way to change the phase,
 * a callback that reports an ApiError under one event name, and the access fetch.
 */
package life.lifeos.feature.organizations.list

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AdministrationAccess
import life.lifeos.core.network.ApiError
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.reloading

class OrganizationsModel(private val environment: OrganizationsEnvironment) {
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    data class State(val phase: LoadPhase<AdministrationAccess> = LoadPhase.Loading)

    suspend fun load() {
        reloading(::updatePhase, { error: ApiError -> environment.reporter.failed("organizations_access_failed", error) }) {
            environment.organizations.access()
        }
    }

    /**
     * MutableStateFlow.update may run the transform more than once when writes overlap, so each
     * transform gets the latest phase and no concurrent change is lost.
     */
    fun updatePhase(transform: (LoadPhase<AdministrationAccess>) -> LoadPhase<AdministrationAccess>) {
        mutableState.update { it.copy(phase = transform(it.phase)) }
    }
}
