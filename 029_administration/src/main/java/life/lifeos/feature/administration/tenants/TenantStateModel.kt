/*
 * Holds the observable state of one tenant and drives activation toggling and a staged
 * decommission flow against the environment's tenant service. User actions go through run, which
 * skips while busy, turns thrown errors into ApiError, reports them and stores a message in
 * failure; observe keeps status-read errors apart in statusFailure. Removal needs beginRemoval to
 * stage an intent before confirmRemoval sends it. follow then keeps calling observe while the
 * stage polls, and apply turns each status into a stage, invalidating the directory once the
 * tenant is retired.
 */
package life.lifeos.feature.administration.tenants

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.contracts.TenantDecommission
import life.lifeos.core.network.ApiError
import life.lifeos.feature.administration.rules.DecommissionStage
import life.lifeos.feature.administration.support.Attempt

/**
 * The observable state and the interactions on one tenant: toggling activity and
 * decommissioning.
 */
public class TenantStateModel internal constructor(
    private val tenantId: String,
    private val directory: TenantDirectory,
) {
    private val environment = directory.environment
    private val reporter = environment.reporter

    /**
     * All writes use update, which swaps the whole State atomically, so each caller copies only
     * the fields it changes.
     */
    private val mutableState = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Sent with every report and note so events can be matched to this tenant; calls that need
     * more keys add them with map plus.
     */
    private val fields = mapOf("tenant" to tenantId)

    /** Reads the current decommission status of the tenant. */
    public suspend fun observe() {
        val attempt = try {
            Attempt.Done(environment.tenants.decommission(tenantId))
        } catch (cancelled: CancellationException) {
            // Rethrown so that coroutine cancellation unwinds instead of being recorded as a
            // refused read.
            throw cancelled
        } catch (error: Exception) {
            Attempt.Refused(ApiError.wrap(error))
        }
        when (attempt) {
            is Attempt.Done -> {
                apply(attempt.value)
                // A successful read clears only an earlier status error; failure from user actions
                // stays as it was.
                mutableState.update { it.copy(statusFailure = null) }
            }
            is Attempt.Refused -> {
                val failure =
                    reporter.failed("tenant_decommission_status_failed", attempt.failure, fields)
                // A failure the reporter classes as cancellation is reported but leaves the state
                // untouched.
                if (!failure.isCancellation) {
                    mutableState.update { it.copy(statusFailure = failure) }
                }
            }
        }
    }

    /**
     * Activating a tenant happens directly; deactivating one is confirmed first.
     */
    public suspend fun toggle(tenant: ManagedTenant) {
        if (tenant.active) {
            // Deactivation only opens the confirmation here; setActive(false) performs it once
            // confirmed.
            mutableState.update { it.copy(confirmingDeactivation = true) }
        } else {
            setActive(active = true)
        }
    }

    public fun dismissDeactivation() {
        mutableState.update { it.copy(confirmingDeactivation = false) }
    }

    public suspend fun setActive(active: Boolean) {
        // The dialog closes even when run then skips the action because another one is busy.
        dismissDeactivation()
        run("tenant_active_failed") {
            environment.tenants.setActive(active, tenantId)
            // The directory is updated only after the remote call returned without throwing.
            directory.markActive(active, tenantId)
            reporter.note("tenant_active_changed", fields + ("active" to "$active"))
        }
    }

    /**
     * Asks for confirmation when an intent is already staged; otherwise reads the status
     * and stages one, asking for confirmation if it yields an intent.
     */
    public suspend fun beginRemoval() {
        // A staged intent is reused, so repeated taps do not fetch a new status or request id.
        if (state.value.stage.intent != null) {
            mutableState.update { it.copy(confirmingRemoval = true) }
            return
        }
        run("tenant_decommission_status_failed") {
            val status = environment.tenants.decommission(tenantId)
            val stage = DecommissionStage.begin(status, environment.newRequestId)
            // The stage is stored either way, but the dialog opens only when the stage carries an
            // intent.
            mutableState.update { it.copy(stage = stage, confirmingRemoval = stage.intent != null) }
        }
    }

    public fun cancelRemoval() {
        mutableState.update {
            it.copy(
                stage = if (it.stage.intent != null) DecommissionStage.Idle else it.stage,
                confirmingRemoval = false,
            )
        }
    }

    public suspend fun confirmRemoval() {
        val intent = state.value.stage.intent ?: return
        mutableState.update { it.copy(confirmingRemoval = false) }
        // run returns null both on success and when skipped for busy, so only a real refusal
        // reaches the check below.
        val refused = run("tenant_decommission_failed") {
            val status = environment.tenants.decommission(intent.request, tenantId)
            reporter.note("tenant_decommission_accepted", fields + ("state" to status.state.raw))
            apply(status)
        }
        // A refusal that cannot be retried drops the staged intent.
        if (refused != null && !refused.mayOfferRetry) cancelRemoval()
    }

    /** Polls the decommission status for as long as the stage asks for it. */
    public suspend fun follow() {
        // The stage is checked before each wait, so a stage that does not poll ends the loop at
        // once; a failed observe does not stop it.
        while (state.value.stage.polls) {
            delay(DecommissionStage.pollInterval)
            observe()
        }
    }

    private fun apply(status: TenantDecommission) {
        val stage = DecommissionStage.observed(status)
        mutableState.update { it.copy(stage = stage) }
        if (stage == DecommissionStage.Retired) {
            // A retired tenant changes the directory as a whole.
            directory.invalidate()
        }
    }

    private suspend fun run(
        event: String,
        action: suspend () -> Unit,
    ): ApiError? {
        // Returning null makes a skipped call look like success to confirmRemoval.
        if (state.value.busy) return null
        mutableState.update { it.copy(busy = true, failure = null) }
        try {
            val refused = try {
                action()
                Attempt.Done(Unit)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Attempt.Refused(ApiError.wrap(error))
            }
            val failed = when (refused) {
                is Attempt.Done -> null
                is Attempt.Refused -> {
                    val failure = reporter.failed(event, refused.failure, fields)
                    if (!failure.isCancellation) {
                        // The stored failure is the reporter's message text, not the ApiError
                        // itself.
                        mutableState.update { it.copy(failure = reporter.message(failure)) }
                    }
                    failure
                }
            }
            return failed
        } finally {
            // Runs after success, refusal and cancellation alike, so busy never stays set.
            mutableState.update { it.copy(busy = false) }
        }
    }

    public data class State(
        public val stage: DecommissionStage = DecommissionStage.Idle,
        public val busy: Boolean = false,
        public val failure: String? = null,
        public val statusFailure: ApiError? = null,
        public val confirmingDeactivation: Boolean = false,
        public val confirmingRemoval: Boolean = false,
    )
}
