/*
 * Holds the audit feed as a state flow whose phase starts at Loading. load passes the platform
 * audit fetch, a phase updater and a failure reporter to reloading, which changes the phase only
 * through updatePhase.
 */
package life.lifeos.feature.organizations.audit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AdministrationAuditEntry
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.reloading

/**
 * Loads the administration audit feed on demand with explicit load phases.
 * Entries come from the platform administration API; failures are reported
 * under "administration_audit_failed".
 */
class AuditModel(private val environment: OrganizationsEnvironment) {
    /**
     * Only this class writes the state; callers see the read-only view below.
     */
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    data class State(
        val phase: LoadPhase<List<AdministrationAuditEntry>> = LoadPhase.Loading,
    )

    suspend fun load() {
        reloading(
            update = ::updatePhase,
            report = { environment.reporter.failed("administration_audit_failed", it) },
        ) { environment.platform.audit() }
    }

    private fun updatePhase(transform: (LoadPhase<List<AdministrationAuditEntry>>) -> LoadPhase<List<AdministrationAuditEntry>>) {
        // update retries on contention, so transform may run more than once and must be
        // side-effect free.
        mutableState.update { it.copy(phase = transform(it.phase)) }
    }
}
