package life.lifeos.feature.administration.rules

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import life.lifeos.core.contracts.TenantDecommission
import life.lifeos.core.contracts.TenantDecommissionState

/**
 * The retirement state machine: confirm a retirement, poll it while it runs,
 * and stop once it is retired. An intent is the captured revision plus a request id.
 */
sealed interface DecommissionStage {
    data object Idle : DecommissionStage

    /**
     * Confirming does not block actions; only Running and Retired do.
     */
    data class Confirming(val confirmation: DecommissionIntent) : DecommissionStage

    /**
     * Holds any state other than Absent and Retired; it blocks actions but polls only while
     * Retiring.
     */
    data class Running(val progress: TenantDecommission) : DecommissionStage

    data object Retired : DecommissionStage

    /** A retirement worth polling: it is running and still retiring. */
    val polls: Boolean
        get() = this is Running && progress.state == TenantDecommissionState.Retiring

    /** The request awaiting confirmation, if confirmation is open. */
    val intent: DecommissionIntent?
        get() = (this as? Confirming)?.confirmation

    /** The observed progress, while it is running. */
    val status: TenantDecommission?
        get() = (this as? Running)?.progress

    /** Whether tenant toggles and plan changes are blocked: a retirement is running or done. */
    val blocksActions: Boolean
        get() = this is Running || this is Retired

    companion object {
        /** The poll cadence. */
        val pollInterval: Duration = 2.toDuration(DurationUnit.SECONDS)

        /** Seed the machine from an observed status: absent means Idle, already retired means Retired. */
        fun observed(status: TenantDecommission): DecommissionStage =
            when (status.state) {
                TenantDecommissionState.Absent -> Idle
                // Retired keeps no progress, so status reads null once retirement is done.
                TenantDecommissionState.Retired -> Retired
                else -> Running(status)
            }

        /**
         * Open a retirement from an observed row. With no retirement yet, ask for
         * confirmation; otherwise follow the retirement that is already observed.
         */
        fun begin(status: TenantDecommission, newRequestId: () -> String): DecommissionStage =
            if (status.state != TenantDecommissionState.Absent) {
                // A retirement already observed is followed, not re-confirmed, and no request id
                // is minted.
                observed(status)
            } else {
                // The intent pins the revision seen when confirmation opened; newRequestId runs
                // only on this branch.
                Confirming(DecommissionIntent(status.revision, newRequestId()))
            }
    }
}
