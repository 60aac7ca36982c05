package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPStream
import life.lifeos.core.network.NoContent

/**
 * Records which account the server reports through [TelegramAccountStatus] responses, and lets
 * writes name the seen account on the request itself through [sendAsSeen].
 */
class TelegramSeenClient(
    private val api: ApiClient,
    private val seen: TelegramSeenAccount,
    /** Re-derives the shown account from the server. */
    private val recheck: suspend () -> Unit,
) : ApiClient by api {

    override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
        val response = api.send(endpoint)
        // Any status response reports the account the server served.
        if (response is TelegramAccountStatus) seen.served(response)
        return response
    }

    override suspend fun download(endpoint: Endpoint<NoContent>): HTTPStream = super.download(endpoint)

    /**
     * Sends a request as the [seen][TelegramSeenAccount.accountId] account, naming it in a request
     * header. Without a seen account the request is sent unchanged. When the server answers that
     * the account switched, the shown account is rechecked before the error is rethrown.
     */
    suspend fun <Response> sendAsSeen(endpoint: Endpoint<Response>): Response {
        // Without a seen account no header is added.
        val accountId = seen.accountId ?: return send(endpoint)
        try {
            // Goes through this class's send, so a status response to the write also updates the
            // seen account.
            return send(endpoint.copy(headers = endpoint.headers + ("X-LifeOS-Telegram-Account" to accountId)))
        } catch (error: ApiError.Failure) {
            // The shown account is rechecked before the rethrow, so it is refreshed by the time
            // the caller sees the error. Other failures propagate unchanged. If recheck throws,
            // that error replaces this one.
            if (error.failure.code == "telegram_account_switched") recheck()
            throw error
        }
    }

    companion object {
        const val ACCOUNT_SWITCHED = "telegram_account_switched"
    }
}
