package life.lifeos.feature.login

import java.net.URI
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.session.PKCE

/**
 * Drives one provider round trip across the browser: login reaches a provider
 * only by sending the browser to its start URL, and the provider bounces back
 * to the app's own scheme.
 *
 * The app invents nothing on the provider's side of that bounce. It only
 * arranges for the callback to be recognised, then trades the code the bounce
 * carries for a session.
 *
 * Only the launch and the receipt are supplied from outside: how a browser is
 * opened and how a redirect reaches the process are platform concerns.
 */
class OAuthSignIn(private val context: LoginContext) {

    /** Refusal reasons this path produces itself rather than relays. */
    companion object {
        /** The callback carried no usable code. */
        const val CODE_INVALID = "oauth_code_invalid"

        /** No browser could be opened for the launch. */
        const val BROWSER_UNAVAILABLE = "browser_unavailable"

        /** A redirect arrived with no saved attempt to resume. */
        const val ATTEMPT_LOST = "oauth_expired"

    }

    /**
     * Run a provider round trip with a live launcher.
     *
     * The verifier is generated, the start URL is fetched and the attempt is
     * saved before the launch. A failed launch clears the attempt again, so a
     * provider that never opened cannot later resume the session.
     *
     * The wait is attached BEFORE the launch, so a callback that lands while
     * the browser is still opening already has somewhere to go.
     *
     * @param exchanging called once the callback carries a code, so the caller
     *   can replace its generic progress copy with redeeming wording.
     * @param open performs the launch; `false` means no browser could open and
     *   the attempt is refused.
     */
    suspend fun signIn(
        provider: OAuthProvider,
        exchanging: (OAuthProvider) -> Unit = {},
        open: (URI) -> Boolean,
    ): OAuthOutcome = coroutineScope {
        // The attempt's pkce feeds both the start URL and, through finish, the later exchange.
        // Both must use this same value.
        val attempt = OAuthAttempt(provider, PKCE.generate(), context.now())
        // If this throws, nothing has been saved yet and no wait has started, so no cleanup is
        // needed.
        val start = context.auth.oauthStartURL(provider, attempt.pkce)

        // A bounce that landed before this launch belongs to no attempt this
        // process has heard of, so it is dropped.
        context.heldRedirect()?.let { stale ->
            context.logger.warning(
                "oauth_redirect_discarded", mapOf("scheme" to stale.scheme.orEmpty()))
        }

        // UNDISPATCHED so the wait is subscribed before `open` is called.
        val callback = async(start = CoroutineStart.UNDISPATCHED) { awaitCallback(provider) }

        // Saved before the launch and cleared again if the launch fails.
        context.attempts.save(attempt)
        if (!open(start)) {
            // coroutineScope waits for its children, so without this cancel the pending wait would
            // keep signIn suspended until some redirect arrived, even though a refusal is being
            // returned.
            callback.cancel()
            context.attempts.clear(attempt)
            context.logger.error(
                "oauth_browser_unavailable", mapOf("provider" to provider.raw))
            return@coroutineScope OAuthOutcome.Refused(BROWSER_UNAVAILABLE, provider)
        }

        // This waits with no time limit. If signIn is cancelled here, finish never runs and the
        // saved attempt stays in place for resume to load.
        val ridden = callback.await()

        finish(attempt, ridden, exchanging)
    }

    /**
     * Resumes a saved attempt by waiting for its callback.
     *
     * With no saved attempt, a held redirect is refused by [orphanedRedirect]
     * rather than pretending the user signed in.
     *
     * Null when there is nothing to resume.
     */
    suspend fun resume(exchanging: (OAuthProvider) -> Unit = {}): OAuthOutcome? {
        val attempt = context.attempts.load(context.now())
            ?: return orphanedRedirect()

        return coroutineScope {
            // UNDISPATCHED runs awaitCallback up to its first suspension before await is reached,
            // as in signIn.
            val callback = async(start = CoroutineStart.UNDISPATCHED) { awaitCallback(attempt.provider) }

            val ridden = callback.await()

            finish(attempt, ridden, exchanging)
        }
    }

    /**
     * A bounce our scheme carried that belongs to no attempt we made.
     *
     * Nothing was waiting for it, so no exchange is coming. It is refused so
     * the user sees a dead end rather than silence.
     */
    private fun orphanedRedirect(): OAuthOutcome? {
        val held = context.heldRedirect() ?: return null

        // A held URI that does not parse as a callback gives null, the same as having nothing
        // held. Only callback-shaped bounces become a refusal.
        OAuthCallback.parse(held, context.auth.contour) ?: return null

        context.logger.warning(
            "oauth_redirect_orphaned", mapOf("scheme" to held.scheme.orEmpty()))

        // No attempt was loaded, so the refusal names no provider.
        return OAuthOutcome.Refused(ATTEMPT_LOST)
    }

    /**
     * The first bounce that names THIS provider.
     *
     * Anything else that arrives on the scheme is logged and skipped rather
     * than treated as ours, so a code issued for another provider is never
     * redeemed against this one.
     */
    private suspend fun awaitCallback(provider: OAuthProvider): OAuthCallback =
        context.redirects
            .mapNotNull { uri ->
                OAuthCallback.parse(uri, context.auth.contour).also { callback ->
                    if (callback == null) {
                        // The redirect is dropped from the flow and the wait goes on.
                        context.logger.warning(
                            "oauth_redirect_unexpected", mapOf("scheme" to uri.scheme.orEmpty()))
                    }
                }
            }
            .first { callback ->
                val ours = callback.provider == null || callback.provider == provider.raw
                // A callback that names no provider counts as ours. Only one that names a
                // different provider is skipped, and first then keeps waiting.
                if (!ours) {
                    context.logger.warning(
                        "oauth_redirect_ignored",
                        mapOf(
                            "provider" to provider.raw,
                            "redirect" to callback.provider.orEmpty(),
                        ),
                    )
                }

                ours
            }

    private suspend fun finish(
        attempt: OAuthAttempt,
        callback: OAuthCallback,
        exchanging: (OAuthProvider) -> Unit,
    ): OAuthOutcome = try {
        outcome(attempt, callback, exchanging)
    } finally {
        // The attempt is cleared whether the exchange succeeds or throws.
        context.attempts.clear(attempt)
    }

    private suspend fun outcome(
        attempt: OAuthAttempt,
        callback: OAuthCallback,
        exchanging: (OAuthProvider) -> Unit,
    ): OAuthOutcome {
        val provider = attempt.provider

        // The provider refused. There is no code to redeem.
        callback.error?.let { reason ->
            context.logger.warning(
                "oauth_provider_refused",
                mapOf("provider" to provider.raw, "error" to reason))

            // The error is checked before the code, so a callback that carries both is refused and
            // its code is never redeemed.
            return OAuthOutcome.Refused(reason, provider)
        }

        // A callback that carries no usable code is the same dead end as a
        // refusal, just reached without the provider saying so.
        val code = callback.code
        if (code == null || !PKCE.isValidCredential(code)) {
            context.logger.error(
                "oauth_callback_invalid", mapOf("provider" to provider.raw))

            return OAuthOutcome.Refused(CODE_INVALID, provider)
        }

        // This runs only after the error and code checks pass, at most once per callback and just
        // before the exchange.
        exchanging(provider)

        // An exception from exchange leaves this method, and finish still clears the attempt.
        return OAuthOutcome.SignedIn(context.auth.exchange(provider, code, attempt.pkce))
    }

}
