/*
 * Wraps GET and PATCH of the account-preferences resource. Each reply becomes an AccountSnapshot
 * of choices plus revision, and API errors become null on read or an AccountWrite outcome on
 * write.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.contracts.AccountPreferences
import life.lifeos.core.contracts.UpdateAccountPreferences
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.observability.Logger

/** Reads and writes the account's preferences at `/account/preferences`. */
class AccountPreferencesRoutes(
    private val api: ApiClient,
    private val logger: Logger,
) {
    /** The account's choices at their revision; null when they cannot be read. */
    suspend fun read(): AccountSnapshot? = try {
        snapshot(api.send(Endpoint.get<AccountPreferences>(PATH)))
    } catch (error: ApiError) {
        // Cancellation is rethrown so that an abandoned read stops its coroutine rather than being
        // reported as a null snapshot.
        if (error.isCancellation) throw error
        logger.warning("account_preferences_read_failed", mapOf("reason" to error.logReason))
        null
    }

    /**
     * Writes [change] if the account is still at [revision]; with [fillOnly] only fields the
     * account has left at their defaults are filled.
     */
    suspend fun write(change: AccountChoices, revision: String, fillOnly: Boolean): AccountWrite = try {
        AccountWrite.Written(snapshot(api.send(Endpoint.patch<AccountPreferences, UpdateAccountPreferences>(PATH, AccountPreferenceWire.update(change, revision, fillOnly)))))
    } catch (error: ApiError) {
        if (error.isCancellation) throw error
        logger.warning("account_preferences_write_failed", mapOf("reason" to error.logReason))
        // The status comes from either error shape. A 409 becomes Conflict, a 422 becomes Refused
        // carrying the error, and a 503 or an error with no status becomes Failed.
        val status = (error as? ApiError.Failure)?.failure?.status ?: (error as? ApiError.UnexpectedStatus)?.status?.toLong()
        when {
            status == CONFLICT -> AccountWrite.Conflict
            status != null && status in 400L..499L -> AccountWrite.Refused(error)
            else -> AccountWrite.Failed
        }
    }

    private fun snapshot(view: AccountPreferences) = AccountSnapshot(AccountPreferenceWire.choices(view), view.revision)

    private companion object {
        const val PATH = "/account/preferences"
        const val CONFLICT = 409L
    }
}
