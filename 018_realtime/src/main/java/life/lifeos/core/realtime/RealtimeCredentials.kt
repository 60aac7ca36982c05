package life.lifeos.core.realtime

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.RealtimeConnection
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/// Acquires and renews the realtime connection's credentials — the one rule
/// for how a realtime token is obtained, shared by every place that fetches one.
///
/// `POST /realtime/token` returns the `{ url, channel, token }` a connection
/// subscribes with.
object RealtimeCredentials {

    /// Obtain a credentialed connection: the delivery URL, the channel, and a
    /// token.
    ///
    /// A failed request throws the client's error for the caller to map.
    suspend fun issue(api: ApiClient): RealtimeConnection =
        api.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/realtime/token",
                decoder = RealtimeConnection.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )

    /// Renew credentials **for the connection that expired** — never adopt a
    /// fresh `url`/`channel` into one already open.
    ///
    /// If the server answers with a different `url` or `channel`, this is not a
    /// renewal and the outcome is [TokenOutcome.Unauthorized]. A failed request
    /// is its own outcome rather than a guess about whether the stream changed.
    suspend fun renew(api: ApiClient, expected: RealtimeConnection): TokenOutcome =
        try {
            val fresh = issue(api)
            // Only the token may change in a renewal. A different url or channel means a different
            // stream, so the open connection is ended rather than handed a token for it.
            if (fresh.url == expected.url && fresh.channel == expected.channel) {
                TokenOutcome.Token(fresh.token)
            } else {
                TokenOutcome.Unauthorized
            }
        } catch (error: CancellationException) {
            // Rethrown so that cancelling a renewal propagates instead of falling into the generic
            // catch below as a Failure.
            throw error
        } catch (error: ApiError) {
            // Session/version gates end the connection; everything else is
            // reported as a failure.
            when (error) {
                ApiError.SignInRequired, ApiError.UpgradeRequired -> TokenOutcome.Unauthorized
                else -> TokenOutcome.Failure(error.logReason)
            }
        } catch (throwable: Exception) {
            // Reached only by exceptions that are neither cancellation nor ApiError; their text
            // becomes the reason.
            TokenOutcome.Failure(throwable.toString())
        }
}
