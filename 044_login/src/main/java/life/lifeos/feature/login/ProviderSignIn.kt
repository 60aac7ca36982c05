package life.lifeos.feature.login

import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OAuthProvider

/**
 * Drives the provider sign-in flow: runs one attempt at a time through
 * [OAuthSignIn] and applies its outcome to the [LoginModel].
 *
 * A new attempt cancels the previous one, unless an exchange is already under
 * way, in which case it is ignored. `exchangeBegan` flips the model and the
 * guard in one method.
 */
class ProviderSignIn(
    private val oauth: OAuthSignIn,
    private val model: LoginModel,
    private val scope: CoroutineScope,
) {
    private var attempt: Job? = null
    private var exchanging = false

    fun start(provider: OAuthProvider, open: (URI) -> Boolean) {
        // While the providers are locked, ask for the legal consent instead of signing in.
        if (model.state.value.providersLocked) {
            model.demandLegal(provider.raw)
            return
        }
        replaceAttempt {
            // Passing exchangeBegan lets the guard rise when the exchange actually starts, not
            // when the attempt launches.
            oauth.signIn(provider, ::exchangeBegan, open)
        }
    }

    fun resume() {
        // Only pick up a pending exchange when no attempt is running.
        if (attempt?.isActive != true) replaceAttempt { oauth.resume(::exchangeBegan) }
    }

    private fun replaceAttempt(work: suspend () -> OAuthOutcome?) {
        // Ignored while an exchange is in progress; otherwise the running attempt
        // is cancelled and replaced.
        if (exchanging) return
        attempt?.cancel()
        attempt = scope.launch { settle(work) }
    }

    /** Marks the exchange as started: raises the guard and tells the model. */
    internal fun exchangeBegan(provider: OAuthProvider) {
        exchanging = true
        model.beginProvider(provider)
    }

    /**
     * Runs [work] and applies its outcome: a sign-in is adopted, a refusal is
     * shown, a null outcome changes nothing, and a failure is shown. Cancellation
     * propagates. In every case a raised exchange guard is dropped and the model
     * told that the provider flow ended.
     */
    private suspend fun settle(work: suspend () -> OAuthOutcome?) {
        try {
            // A null outcome returns from inside the try, so the finally block still drops a
            // raised guard.
            when (val outcome = work() ?: return) {
                is OAuthOutcome.SignedIn -> model.adopt(outcome.issued)
                is OAuthOutcome.Refused -> model.showProviderRefusal(outcome.errorCode, outcome.provider)
            }
        } catch (e: CancellationException) {
            // Rethrown first because CancellationException is an Exception; otherwise a replaced
            // attempt would be shown as a provider failure.
            throw e
        } catch (e: Exception) {
            model.showProviderFailure(e)
        } finally {
            // Only attempts that raised the guard call endProvider; one cancelled before its
            // exchange began does not.
            if (exchanging) {
                exchanging = false
                model.endProvider()
            }
        }
    }
}
