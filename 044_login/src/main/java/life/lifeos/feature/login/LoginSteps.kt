/*
 * Drives the two sign-in stages against the auth calls held by LoginContext. The Email stage looks
 * up the identifier and records whether an account exists. The SignIn stage either requests a
 * one-time code or submits the password or code, then hands the result to context.adopt. Results
 * go into the shared state flow through atomic updates, and each code request restarts the resend
 * countdown.
 */
package life.lifeos.feature.login

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.EmailAccountAccount
import life.lifeos.core.featurekit.message
import life.lifeos.core.format.PasswordRule
import life.lifeos.core.network.ApiError
import life.lifeos.feature.login.rules.ResendWindow
import life.lifeos.feature.login.rules.SignInMethod
import life.lifeos.feature.login.rules.SignInStage

/**
 * Runs each sign-in stage against [LoginContext]'s auth calls. Holds no state of its own:
 * it reads the [MutableStateFlow] it is handed and folds results back in through [edit].
 */
class LoginSteps(
    private val context: LoginContext,
    private val mutableState: MutableStateFlow<LoginState>,
    private val countdown: ResendCountdown,
) {
    private val localizer get() = context.localizer

    suspend fun run(stage: SignInStage) = when (stage) {
        SignInStage.Email -> lookUp()
        SignInStage.SignIn -> enter()
    }

    private suspend fun lookUp() {
        val outcome = context.auth.lookup(mutableState.value.identifier)
        edit { it.copy(progress = it.progress.lookedUp(existing = outcome.account == EmailAccountAccount.Existing)) }
    }

    private suspend fun enter() {
        val current = mutableState.value
        // While progress still asks for a code, this stage sends one instead of authenticating.
        if (current.progress.requestsCode) {
            sendCode()
            return
        }
        val issued = if (current.progress.method == SignInMethod.Password) {
            context.auth.signIn(current.identifier, PasswordRule.normalized(current.password))
        } else {
            context.auth.verifyCode(current.identifier, current.code)
        }
        context.adopt(issued)
    }

    suspend fun sendCode() {
        // Clears an earlier refusal first, so an old message does not stay after a later request
        // succeeds.
        edit { it.copy(resendRefused = null) }
        val current = mutableState.value
        try {
            context.auth.requestCode(current.identifier)
        } catch (refusal: ApiError) {
            // A refusal that ResendWindow treats as inline starts the countdown with its retry
            // delay and shows a message. Any other ApiError reaches the caller.
            if (ResendWindow.refusesInline(refusal.code, resending = current.progress.sent)) {
                countdown.start(ResendWindow.retryAfterSeconds(refusal))
                edit { it.copy(resendRefused = localizer.message(refusal)) }
                return
            }
            throw refusal
        }
        // Empties any typed code so the newly sent code is entered fresh.
        edit { it.copy(progress = it.progress.codeSent(), code = "") }
        countdown.start()
    }

    /**
     * update retries the change on concurrent writes, so the lambda may run more than once and
     * should have no side effects.
     */
    private fun edit(change: (LoginState) -> LoginState) {
        mutableState.update(change)
    }
}
