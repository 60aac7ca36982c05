package life.lifeos.feature.administration.tenants

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.TenantReceipt
import life.lifeos.core.format.EmailAddressRule
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.rules.TenantCreationDraft
import life.lifeos.feature.administration.rules.TenantCreationRefusal
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.Attempt
import life.lifeos.feature.administration.support.FormFailure

/**
 * The form model for creating a tenant: the name plus its administrator's
 * email, and the reserved request reference held in the [State.draft].
 * A confirmed create resets the draft and keeps the returned receipt.
 */
public class TenantCreationModel(private val directory: TenantDirectory) {
    /**
     * The form's state: the draft being edited, whether a submit is running,
     * the last refusal and the receipt of a confirmed create.
     */
    public data class State(
        val draft: TenantCreationDraft = TenantCreationDraft(),
        val busy: Boolean = false,
        val failure: FormFailure? = null,
        /** null until created, then the server-confirmed receipt. */
        val receipt: TenantReceipt? = null,
        /**
         * True when a submit found that the email is not a mailbox, so the UI
         * can name the invalid shape without a server round-trip. Reset on
         * editing the email.
         */
        val emailInvalid: Boolean = false,
    ) {
        /** True only when the draft is complete and no submit is running. */
        public val canSubmit: Boolean
            get() = draft.isComplete && !busy
    }

    private val environment: AdministrationEnvironment = directory.environment

    private val mutableState = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()

    public fun editName(text: String) {
        // Edits are dropped while a submit runs, so the draft cannot change under the request in
        // flight or be lost to the reset after a create.
        if (!state.value.busy) mutableState.update { it.copy(draft = it.draft.copy(name = text)) }
    }

    public fun editEmail(text: String) {
        if (!state.value.busy) mutableState.update { it.copy(draft = it.draft.copy(email = text), emailInvalid = false) }
    }

    public suspend fun submit() {
        val current = state.value
        // Busy makes canSubmit false, so a second submit during a running one returns here.
        if (!current.canSubmit) return
        // A complete draft can still hold a malformed email: reject it here,
        // before anything is sent to the server.
        if (!EmailAddressRule.isMailbox(current.draft.trimmedEmail)) {
            mutableState.update { it.copy(emailInvalid = true) }
            return
        }
        // The draft returned by intent replaces the edited one before the call, so the reserved
        // request reference stays in state even when the create is refused.
        val (draft, intent) = current.draft.intent(environment.newRequestId)
        // The previous failure is cleared so a stale message never sits beside a new attempt.
        mutableState.update { it.copy(draft = draft, busy = true, failure = null) }
        try {
            val outcome = try {
                Attempt.Done(environment.tenants.create(intent))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Attempt.Refused(ApiError.wrap(error))
            }
            when (outcome) {
                is Attempt.Done -> created(outcome.value)
                is Attempt.Refused -> refuse(outcome.failure)
            }
        } finally {
            // Runs on success, refusal and cancellation alike, so the form never stays locked.
            mutableState.update { it.copy(busy = false) }
        }
    }

    private fun created(receipt: TenantReceipt) {
        environment.reporter.note("tenant_created", mapOf("tenant" to receipt.tenantId))
        // Clear the whole draft once the create is confirmed; only the receipt stays.
        mutableState.update {
            it.copy(draft = TenantCreationDraft(), receipt = receipt)
        }
        directory.invalidate() // the new tenant must appear in the reloaded list
    }

    private fun refuse(error: ApiError) {
        val rejection = environment.reporter.failed("tenant_create_failed", error)
        // A cancelled request sets no failure; the one cleared at submit stays null.
        if (rejection.isCancellation) return
        val failure = when (TenantCreationRefusal.of(rejection.code)) {
            TenantCreationRefusal.EmailTaken ->
                FormFailure.Known(StringKeys.administrationTenantsCreateEmailTaken)
            TenantCreationRefusal.RequestConflict ->
                FormFailure.Known(StringKeys.administrationTenantsCreateRequestConflict)
            // A refusal without its own message surfaces the server's error itself.
            TenantCreationRefusal.Other -> FormFailure.Refused(rejection)
        }
        mutableState.update { it.copy(failure = failure) }
    }
}
