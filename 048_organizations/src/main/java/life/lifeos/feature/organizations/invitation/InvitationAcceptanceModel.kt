package life.lifeos.feature.organizations.invitation

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AcceptedOrganizationInvitation
import life.lifeos.core.network.ApiError
import life.lifeos.feature.organizations.rules.AcceptanceLedger
import life.lifeos.feature.organizations.support.AdministrationReporter
import life.lifeos.feature.organizations.support.Attempt
import life.lifeos.feature.organizations.support.OrganizationsEnvironment

/**
 * Accepts the organization invitation outstanding against [token].
 *
 * The acceptance runs through the [AcceptanceLedger] under the token, and
 * `accepting` keeps a second call from starting while one is in flight.
 */
class InvitationAcceptanceModel(
    val token: String,
    private val environment: OrganizationsEnvironment,
    private val ledger: AcceptanceLedger<AcceptanceOutcome>,
) {

    data class State(
        val accepting: Boolean = false,
        val outcome: AcceptanceOutcome? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Accepts the invitation against [token], unless an acceptance is already
     * running or has already produced an outcome.
     */
    suspend fun accept() {
        val current = state.value
        /**
         * Once an outcome is stored, only retry() can start another acceptance.
         */
        if (current.accepting || current.outcome != null) return

        mutableState.update { it.copy(accepting = true) }
        try {
            val outcome = ledger.outcome(token) { acceptOnce(token, environment) }
            // A cancellation refusal produced no feedback — the attempt can run
            // again rather than be remembered as the final word.
            if (outcome is AcceptanceOutcome.Refused && outcome.failure.isCancellation) {
                // Leaving outcome null lets a later accept() call run instead of hitting the
                // guard.
                return
            }
            mutableState.update { it.copy(outcome = outcome) }
        } finally {
            // This runs on success, on the cancellation early return and on exceptions, so
            // accepting never stays true.
            mutableState.update { it.copy(accepting = false) }
        }
    }

    /** Clears the previous outcome and runs the acceptance again. */
    suspend fun retry() {
        // The outcome has to be cleared first, otherwise accept() would stop at its guard and
        // never run again.
        mutableState.update { it.copy(outcome = null) }
        accept()
    }

    /** Leaves the screen, back to the root destination. */
    fun leave() {
        val navigator = environment.navigator()
        // Without a navigator, leaving does nothing.
        if (navigator != null) navigator.backToRoot() else Unit
    }

    private companion object {
        /**
         * One acceptance, recorded: the API call, its telemetry, and the
         * outcome.
         */
        suspend fun acceptOnce(
            token: String,
            environment: OrganizationsEnvironment,
        ): AcceptanceOutcome = environment.reporter.run {
            val attempt: Attempt<AcceptedOrganizationInvitation> = try {
                Attempt.Done(environment.organizations.accept(token))
            } catch (cancelled: CancellationException) {
                // Coroutine cancellation must propagate rather than be caught below, or a
                // cancelled scope would record a Refused outcome and keep running.
                throw cancelled
            } catch (error: Exception) {
                // Any other failure from the API call becomes a Refused outcome instead of
                // escaping accept().
                Attempt.Refused(ApiError.wrap(error))
            }
            when (attempt) {
                is Attempt.Done -> {
                    done(
                        "organization_invitation_accepted",
                        mapOf("organizationId" to attempt.value.organizationId),
                    )
                    AcceptanceOutcome.Accepted(attempt.value.organizationName)
                }
                is Attempt.Refused -> AcceptanceOutcome.Refused(
                    failed("organization_invitation_accept_failed", attempt.failure),
                )
            }
        }
    }
}
