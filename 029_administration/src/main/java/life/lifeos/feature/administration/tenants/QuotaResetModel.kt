/*
 * Runs the quota-reset dialog for one tenant card. Edits to the reason and the confirmation flag
 * change a draft held in a state flow. submit combines that draft with the card's loaded quota
 * preview and a new request id to send a reset request. On success it reports the reset, clears
 * the draft and hands the receipt to the card. A refusal is reported, sorted into a refusal kind
 * and stored as a form failure. The busy flag blocks edits and repeat submissions until the
 * request ends.
 */
package life.lifeos.feature.administration.tenants

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.QuotaResetReceipt
import life.lifeos.core.contracts.QuotaUsagePreview
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.rules.QuotaResetDraft
import life.lifeos.feature.administration.rules.QuotaResetRefusal
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.Attempt
import life.lifeos.feature.administration.support.FormFailure
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.value

/**
 * The quota-reset flow for one tenant card. The preview is read again when
 * the reset is submitted.
 */
internal class QuotaResetModel(private val card: TenantCardModel) {
    data class State(
        val draft: QuotaResetDraft = QuotaResetDraft(),
        val busy: Boolean = false,
        val failure: FormFailure? = null,
    )

    /**
     * The card's environment, used here for request ids, the tenants service and the reporter.
     */
    private val environment: AdministrationEnvironment = card.environment

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** The quota preview shown in the dialog. */
    val quota: StateFlow<LoadPhase<QuotaUsagePreview>> = card.quota.phase

    /**
     * Applies the same checks that submit makes, but against the preview the dialog passes in.
     */
    fun canSubmit(state: State, shown: QuotaUsagePreview?): Boolean = shown != null && state.draft.canSubmit && !state.busy

    /**
     * Reads the card's quota phase at each access, so submit uses whatever preview is loaded at
     * that moment.
     */
    private val preview: QuotaUsagePreview? get() = quota.value.value

    /**
     * Tags every success note and failure report with the tenant id.
     */
    private val fields: Map<String, String> = mapOf(
        "tenant" to card.tenantId,
    )

    fun editReason(reason: String) {
        // Edits are ignored while busy, so a request in flight keeps the draft it was built from.
        if (!state.value.busy) {
            mutableState.update { it.copy(draft = it.draft.copy(reason = reason)) }
        }
    }

    fun toggleConfirmed() {
        if (!state.value.busy) {
            mutableState.update { it.copy(draft = it.draft.copy(confirmed = !it.draft.confirmed)) }
        }
    }

    fun close() {
        card.closeQuotaReset()
    }

    suspend fun submit() {
        // With no preview loaded there is no baseline, so submit returns without changing state.
        val baseline = preview ?: return
        val current = state.value
        if (!current.draft.canSubmit || current.busy) return

        // Each submission takes a new request id.
        val (draft, input) = current.draft.intent(baseline, environment.newRequestId)
        // Stores the draft returned by intent and clears any earlier failure before the suspending
        // call.
        mutableState.update { it.copy(draft = draft, busy = true, failure = null) }
        try {
            val reset: Attempt<QuotaResetReceipt> = try {
                Attempt.Done(environment.tenants.resetQuota(input, card.tenantId))
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so that a cancelled coroutine is not recorded as a
                // refusal.
                throw cancelled
            } catch (error: Exception) {
                Attempt.Refused(ApiError.wrap(error))
            }
            when (reset) {
                is Attempt.Done -> {
                    environment.reporter.note("tenant_quota_reset", fields + ("period" to reset.value.period))
                    mutableState.update { it.copy(draft = QuotaResetDraft()) }
                    card.quotaWasReset(reset.value)
                }
                is Attempt.Refused -> refuse(reset.failure)
            }
        } finally {
            // Runs after success, refusal or cancellation, so busy never stays set.
            mutableState.update { it.copy(busy = false) }
        }
    }

    private suspend fun refuse(error: ApiError) {
        val failure = environment.reporter.failed("tenant_quota_reset_failed", error, fields)
        // A cancellation-type failure leaves the draft and failure unchanged.
        if (failure.isCancellation) return

        val refusal = QuotaResetRefusal.of(failure.code)
        mutableState.update {
            it.copy(
                draft = it.draft.refused(refusal),
                failure = when (refusal) {
                    QuotaResetRefusal.Stale -> FormFailure.Known(StringKeys.administrationTenantsQuotaStale)
                    QuotaResetRefusal.Conflict -> FormFailure.Known(StringKeys.administrationTenantsQuotaConflict)
                    // Unrecognised refusal codes keep the whole reported failure for display.
                    QuotaResetRefusal.Other -> FormFailure.Refused(failure)
                },
            )
        }
        // A stale preview is loaded again.
        if (refusal == QuotaResetRefusal.Stale) card.loadQuota()
    }
}
