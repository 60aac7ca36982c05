/*
 * Adapts a suspending token refresh to the library's callback-style token getter: each request
 * launches a coroutine that answers the callback once, with the token or an error.
 */
package life.lifeos.core.realtime

import io.github.centrifugal.centrifuge.ConnectionTokenEvent
import io.github.centrifugal.centrifuge.ConnectionTokenGetter
import io.github.centrifugal.centrifuge.TokenCallback
import io.github.centrifugal.centrifuge.UnauthorizedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hands the Centrifugal library a connection-token provider. Each request runs
 * [refreshToken] in [scope] and is answered asynchronously via [TokenCallback].
 */
internal class TokenRelay(
    private val scope: CoroutineScope,
    private val refreshToken: suspend () -> TokenOutcome,
) : ConnectionTokenGetter() {

    override fun getConnectionToken(event: ConnectionTokenEvent, callback: TokenCallback) {
        // This returns at once and the callback is answered later, so a request is only answered
        // while the scope is active.
        scope.launch {
            when (val outcome = refreshToken()) {
                is TokenOutcome.Token -> callback.Done(null, outcome.token)
                // An unauthorized session uses the library's own exception, which keeps it apart
                // from other failures.
                TokenOutcome.Unauthorized -> callback.Done(UnauthorizedException(), null)
                is TokenOutcome.Failure -> callback.Done(TokenRefreshFailure(outcome.reason), null)
            }
        }
    }
}
