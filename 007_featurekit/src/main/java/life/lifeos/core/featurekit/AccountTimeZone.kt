package life.lifeos.core.featurekit

import java.time.DateTimeException
import java.time.ZoneId
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map

import life.lifeos.core.contracts.AccountSettings
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.observability.Logger

/**
 * The signed-in account's time zone, fetched from the account settings route.
 *
 * A missing or unknown zone simply yields `null`.
 */
class AccountTimeZone(
    private val client: ApiClient,
    private val logger: Logger,
) {
    /**
     * StateFlow skips a value equal to the current one, so installing the same zone again never
     * reaches [changes].
     */
    private val mutableZone = MutableStateFlow<ZoneId?>(null)

    /**
     * The account's zone, or `null` until the first fetch resolves (or when
     * the server stores no zone). [adopt] also sets it.
     */
    val zone: StateFlow<ZoneId?> = mutableZone.asStateFlow()

    /**
     * Emits once for every zone change after the current one.
     */
    val changes: Flow<Unit>
        get() = zone.drop(1).map { Unit }

    // Serialises zone installation against [reset].
    private val lock = Any()

    /**
     * Resolves the account's zone from the server. A failure keeps whatever
     * is already installed; cancellation propagates.
     *
     * Generation-gated: a fetch that started before a [reset] does not
     * install its result.
     */
    suspend fun refresh() {
        // Taking the generation before the suspending call lets a reset made during the fetch be
        // seen when the result comes back.
        val started = synchronized(lock) { generation }
        val settings = try {
            client.send(Endpoint(HTTPMethod.Get, "/account/settings", AccountSettings.serializer(), emptyList()))
        } catch (e: CancellationException) {
            // Rethrown so the catch-all below does not log a cancelled coroutine as a failed
            // fetch.
            throw e
        } catch (e: Exception) {
            // Only the error's log reason is logged, not the raw failure.
            logger.warning("account_timezone_refresh_failed", mapOf("reason" to ApiError.wrap(e).logReason))
            return
        }
        // Resolve outside the lock; installation stays atomic with the
        // generation check.
        val resolved = settings.timezone?.let(::zoneOf)
        synchronized(lock) {
            // Example: refresh takes generation 0, reset bumps it to 1 mid-fetch, so this result
            // is dropped and the zone stays null.
            if (generation == started) mutableZone.value = resolved
        }
    }

    /**
     * Adopts a zone learned elsewhere. `null` (or an unrecognised zone)
     * clears it.
     */
    fun adopt(timezone: String?) {
        val resolved = timezone?.let(::zoneOf)
        // Unlike refresh, this installs without a generation check, so it takes effect even right
        // after a reset.
        synchronized(lock) { mutableZone.value = resolved }
    }

    /**
     * Drops the held zone and bumps the generation so a [refresh] that was
     * already in flight cannot reinstall the dropped account's zone.
     */
    fun reset() = synchronized(lock) {
        generation++
        mutableZone.value = null
    }

    /** Validated parse: an unrecognised zone is logged and yields `null`. */
    private fun zoneOf(timezone: String): ZoneId? =
        try {
            // Unknown region ids and malformed ids both throw DateTimeException, so one catch
            // covers both.
            ZoneId.of(timezone)
        } catch (unknown: DateTimeException) {
            logger.warning("account_timezone_unknown", mapOf("timezone" to timezone))
            null
        }

    // Bumped under [lock] on every reset: a refresh that started against an
    // older generation does not install its result.
    private var generation = 0
}
