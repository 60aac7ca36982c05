/*
 * Drives a password journey as a state machine: an e-mail step sends a code request, a code step
 * verifies the code and receives a proof, and a password step saves the new password with that
 * proof. All data lives in one immutable State inside a MutableStateFlow. Input setters and
 * navigation replace that state through edit. submit moves the journey forward, and failures are
 * mapped by refuse either to an unconfirmed step or to a refusal with a localized message.
 */
package life.lifeos.feature.login

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.PasswordPurpose
import life.lifeos.core.featurekit.message
import life.lifeos.core.format.PasswordRule
import life.lifeos.core.network.ApiError
import life.lifeos.feature.login.rules.PasswordSetupProgress
import life.lifeos.feature.login.rules.PasswordSetupSetback
import life.lifeos.feature.login.rules.PasswordSetupStep

/**
 * The multi-step password journey: e-mail, emailed code and the new password.
 *
 * Presentation-free: the rendering layer only observes [state] and forwards input.
 */
public class PasswordSetupModel(
    private val context: LoginContext,
    purpose: PasswordPurpose,
    email: String,
) {
    public data class State(
        val email: String,
        val progress: PasswordSetupProgress,
        val code: String = "",
        val password: String = "",
        val busy: Boolean = false,
        val errorText: String? = null,
    ) {
        /**
         * Prints only the step, the busy flag and the field lengths, so the e-mail, code and
         * password text never appear in logs.
         */
        override fun toString(): String =
            "State(step=${progress.step}, busy=$busy, emailLength=${email.length}, " +
                "codeLength=${code.length}, passwordLength=${password.length})"

        /**
         * Every auth call uses the trimmed value, while email keeps the raw text so editing is not
         * disturbed.
         */
        public val identifier: String get() = email.trim()

        /** Whether [submit] has nothing to send right now. */
        public val submitBlocked: Boolean
            get() = busy || when (progress.step) {
                PasswordSetupStep.Email -> identifier.isEmpty()
                // Only a minimum length is checked here: "12345" blocks submit, while "123456" or
                // anything longer is allowed through.
                PasswordSetupStep.Code -> code.length < 6
                PasswordSetupStep.Password -> password.isEmpty()
                PasswordSetupStep.Done -> true
            }
    }

    /**
     * The journey starts from the given e-mail and a fresh PasswordSetupProgress for the purpose,
     * with the code and password empty.
     */
    private val _state = MutableStateFlow(State(email, PasswordSetupProgress(purpose)))
    public val state: StateFlow<State> = _state.asStateFlow()

    public fun updateEmail(value: String): Unit = edit { it.copy(email = value) }

    public fun updateCode(value: String): Unit = edit { it.copy(code = value) }

    public fun updatePassword(value: String): Unit = edit { it.copy(password = value) }

    /** Advances one step, or finishes. Local input is validated before anything is sent. */
    public suspend fun submit() {
        // Because submitBlocked includes busy, a second submit during a request returns without
        // sending anything.
        if (state.value.submitBlocked) return
        edit { it.copy(busy = true, errorText = null) }
        try {
            advance()
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so the coroutine stops normally rather than showing as an
            // error.
            throw cancelled
        } catch (failure: Exception) {
            refuse(ApiError.wrap(failure))
        } finally {
            // busy is cleared on every exit path, including the silent returns in save and the
            // early return in refuse.
            edit { it.copy(busy = false) }
        }
    }

    /** Steps back. Returns true once the flow should close instead of stepping back. */
    public fun back(): Boolean {
        val current = state.value
        if (current.busy) return false
        // The value is read from the progress before back() replaces it.
        val leaves = current.progress.leavesOnBack
        edit { it.copy(progress = it.progress.back(), errorText = null) }
        return leaves
    }

    public fun restart(): Unit =
        edit { it.copy(progress = it.progress.restart(), code = "", password = "", errorText = null) }

    public fun recover(): Unit =
        edit { it.copy(progress = it.progress.recover(), code = "", password = "", errorText = null) }

    private suspend fun advance() {
        val current = state.value
        val purpose = current.progress.purpose
        when (current.progress.step) {
            PasswordSetupStep.Email -> {
                context.auth.requestPasswordCode(current.identifier, purpose)
                // The code and password are cleared so that no earlier input carries into the new
                // code step.
                edit { it.copy(progress = it.progress.codeRequested(), code = "", password = "") }
            }
            PasswordSetupStep.Code -> {
                val proof = context.auth.verifyPasswordCode(current.identifier, purpose, current.code)
                // The returned proof is kept in progress, where save later reads it as the ticket.
                edit { it.copy(progress = it.progress.verified(proof.proof), code = "") }
            }
            PasswordSetupStep.Password -> save(current)
            PasswordSetupStep.Done -> Unit
        }
    }

    private suspend fun save(current: State) {
        // Without a proof, save returns silently and changes nothing except busy.
        val ticket = current.progress.proof ?: return
        val password = current.password
        // The password is checked locally first, so a password that breaks the rule never reaches
        // completePassword.
        if (!PasswordRule.fits(password)) {
            edit { it.copy(errorText = context.localizer.passwordRuleText) }
            return
        }
        val purpose = current.progress.purpose
        val result = context.auth.completePassword(
            current.identifier,
            purpose,
            ticket,
            PasswordRule.normalized(password),
        )
        context.logger.info(
            "password_setup_completed",
            mapOf(
                "purpose" to purpose.raw,
                "notified" to result.notificationDelivered.toString(),
            ),
        )
        // The password is cleared once it has been saved, and the delivery flag is stored in
        // progress.
        edit { it.copy(progress = it.progress.saved(result.notificationDelivered), password = "") }
    }

    private fun refuse(failure: ApiError) {
        // Cancellation-flagged errors log nothing and leave the progress and message unchanged.
        if (failure.isCancellation) return
        context.logger.warning(
            "password_setup_failed",
            mapOf(
                "step" to state.value.progress.step.name,
                "reason" to failure.logReason,
            ),
        )
        // A transport failure leaves the outcome unknown, so the step is marked unconfirmed.
        if (failure is ApiError.Transport) {
            // The key is read from the current step, before unconfirmed() moves it.
            val message = context.localizer.text(state.value.progress.unconfirmedKey)
            edit { it.copy(progress = it.progress.unconfirmed(), errorText = message) }
            return
        }
        // The setback is derived from the error code only so the password field can be decided:
        // ProofExpired clears the typed password, and any other setback keeps it.
        val setsBackTo = PasswordSetupProgress.setback(failure.code)
        edit {
            it.copy(
                progress = it.progress.refused(failure.code),
                password = if (setsBackTo == PasswordSetupSetback.ProofExpired) "" else it.password,
                errorText = context.localizer.message(failure),
            )
        }
    }

    /**
     * update retries on concurrent writes, so a change may run more than once against newer state.
     */
    private fun edit(change: (State) -> State): Unit = _state.update(change)
}
