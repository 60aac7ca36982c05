package life.lifeos.core.push

import java.util.TimeZone
import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.PushDeviceRegistration
import life.lifeos.core.contracts.PushDeviceRevocation
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody
import life.lifeos.core.observability.Logger
import life.lifeos.core.push.keys.PushKeyIssuer
import life.lifeos.core.push.keys.PushKeyOutcome
import life.lifeos.core.push.keys.PushKeyStore
import life.lifeos.core.push.keys.PushKeyStoreFailure

/** It uses the API client to register push tokens, keeps push preferences and status, adopts server preferences, tracks time zone changes, manages a device-level opt in flag, submits preference changes, manages retry signals, and can record states like enabled, disabled on server, turned off, or waiting for token. */
class PushRegistrar(
    private val client: ApiClient,
    private val keys: PushKeyStore,
    private val logger: Logger,
    private val defaults: PushDefaults,
) {
    /**
     * One lock serialises change, adopt, register, followTimeZone and revoke. The registered token
     * and zone are only written under it.
     */
    private val lock = Mutex()
    private val issuer = PushKeyIssuer(keys, logger)
    private val stored = PushPreferenceStore(defaults, logger)
    private val state = MutableStateFlow<PushStatus>(PushStatus.WaitingForToken)
    /**
     * With one buffer slot and DROP_OLDEST, tryEmit never fails, and a burst of requests leaves at
     * most one pending signal. A signal sent while nobody collects is simply dropped.
     */
    private val retries = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private var registeredToken: String? = null
    private var registeredZone: String? = null

    /** Whether the stored device key is marked stale. */
    val keyIsStale: Boolean get() = keys.isStale()

    /** Supplies the time zone sent with registrations; defaults to the platform's zone. */
    @Volatile
    var quietZone: () -> String = { TimeZone.getDefault().id }

    /** Current phase, read from the state flow. */
    val status: PushStatus
        get() = state.value

    /** The user's settings as currently stored. */
    val preferences: PushPreferences
        get() = stored.updates.value
    /** The current, live version of the same stored push preferences, so it can observe changes outside this registrar. */
    val preferenceUpdates: StateFlow<PushPreferences>
        get() = stored.updates
    /** Whether the user ever saved push preferences on this device. */
    val preferencesSaved: Boolean
        get() = stored.saved

    /** Whether this device should care at all. On by default. */
    val enabledOnDevice: Boolean
        get() = defaults.string(deviceKey) != DEVICE_OFF

    /** Submit the preferences, ignoring the outcome. */
    suspend fun update(preferences: PushPreferences) {
        // The refusal is dropped here, but change has already restored the previous preferences.
        change(preferences)
    }

    /**
     * Save the user's choice and submit it, restoring the previous choice when the server refuses it.
     */
    suspend fun change(next: PushPreferences): PushChange = lock.withLock {
        val previous = preferences
        save(next)
        // Without a token the choice is only stored. The next registration sends it, because
        // submit reads the saved preferences.
        val token = registeredToken ?: return@withLock PushChange.Applied
        val zone = quietZone()
        val failure = submit(token, zone)
        if (failure == null) {
            registeredZone = zone
            return@withLock PushChange.Applied
        }
        // Restoring keeps the stored choice in line with what the server holds. registeredZone
        // also stays at the last accepted zone.
        save(previous)
        // Other refusals leave the status alone and only reach the caller through the returned
        // value.
        if (failure.code == PUSH_DISABLED) mark(PushStatus.DisabledOnServer)
        logger.warning("push_preferences_refused", mapOf("reason" to failure.logReason))
        PushChange.Refused(failure)
    }

    /**
     * Adopt the given preferences. Input equal to the already saved preferences is a no-op;
     * otherwise they are saved and submitted when a token is registered.
     */
    suspend fun adopt(next: PushPreferences) = lock.withLock {
        // An unsaved store whose defaults equal the input is still saved, so preferencesSaved
        // becomes true.
        if (stored.saved && preferences == next) return@withLock
        save(next)
        val token = registeredToken ?: return@withLock
        val zone = quietZone()
        val failure = submit(token, zone)
        // Unlike change, the adopted preferences stay saved even when the server refuses them.
        if (failure == null) registeredZone = zone else refused(failure)
    }

    /** Reset the saved choice to the defaults. */
    fun forgetPreferences() = save(PushPreferences())

    /** Turn push off on this device and revoke the registration. */
    suspend fun turnOff() {
        defaults.setString(deviceKey, DEVICE_OFF)
        revoke()
        // Marked after revoke, because revoke sets WaitingForToken and would otherwise overwrite
        // TurnedOff.
        mark(PushStatus.TurnedOff)
    }

    fun turnOn() {
        defaults.setString(deviceKey, DEVICE_ON)
        requestRetry()
    }

    /** Set the current status. */
    fun mark(next: PushStatus) {
        state.value = next
    }

    fun requestRetry() {
        // The status is marked before the emit, so a collector reacting to the signal already sees
        // WaitingForToken.
        mark(PushStatus.WaitingForToken)
        retries.tryEmit(Unit)
    }

    /**
     * Retry requests. Repeated requests collapse into one pending refresh instead of accumulating work.
     */
    val retryRequests: SharedFlow<Unit> = retries.asSharedFlow()

    fun statuses(): StateFlow<PushStatus> = state.asStateFlow()

    /**
     * Register the device token once the platform hands one over.
     * Registrations run under the lock, one at a time.
     */
    suspend fun register(token: String, timeZone: String = quietZone()) = lock.withLock {
        registerLocked(token, timeZone)
    }

    /**
     * Re-register the current token when the time zone differs from the registered one,
     * without waiting for a fresh token.
     */
    suspend fun followTimeZone(zone: String = quietZone()) = lock.withLock {
        val token = registeredToken ?: return@withLock
        // registeredZone is non-null whenever registeredToken is, so this compares against the
        // accepted zone.
        if (zone == registeredZone) return@withLock
        logger.info("push_time_zone_changed")
        registerLocked(token, zone)
    }

    /** Revoke registered push tokens locally and on the server. */
    suspend fun revoke() = lock.withLock {
        // Local registration is cleared before the server call, so a failed revoke still leaves no
        // token locally. The key is only discarded once the server confirms or the session has
        // ended.
        val token = registeredToken
        registeredToken = null
        registeredZone = null
        if (token == null) {
            forget(reason = "no_registration")
            return@withLock
        }
        if (revokeOnServer(token)) {
            forget(reason = "revoked")
        }
        // Set even when the server revoke failed. An unregistered device returns early and keeps
        // its status.
        mark(PushStatus.WaitingForToken)
    }

    /**
     * Tell the server to stop delivering to a registered push address.
     *
     * Returns false when the request failed; an ended session counts as done.
     */
    internal suspend fun revokeOnServer(token: String): Boolean = try {
        client.sendRaw(
            Endpoint(
                method = HTTPMethod.Delete,
                path = "/push/tokens",
                decoder = NoContent.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(PushDeviceRevocation.serializer(), PushDeviceRevocation(token)).encodeToByteArray()),
            ),
        )
        logger.info("push_revoked")
        true
    } catch (e: CancellationException) {
        throw e
    } catch (required: ApiError.SignInRequired) {
        // An ended session cannot hold the registration, so the key may be forgotten.
        logger.info("push_revoke_skipped", mapOf("reason" to "session_ended"))
        true
    } catch (e: Exception) {
        logger.warning("push_revoke_failed", mapOf("reason" to ApiError.wrap(e).logReason))
        false
    }

    /**
     * Discard the private key and stale flag together, and never fail the caller.
     */
    private fun forget(reason: String) {
        // If discard throws, clearStale is skipped. Either failure is logged, never thrown.
        try {
            keys.discard()
            keys.clearStale()
            logger.info("push_key_discarded", mapOf("reason" to reason))
        } catch (failure: PushKeyStoreFailure) {
            logger.warning("push_key_discard_failed", mapOf("reason" to failure.reason))
        }
    }

    /**
     * This is the lock-free body. followTimeZone already holds the Mutex, and Mutex is not
     * reentrant, so calling register from there would deadlock.
     */
    private suspend fun registerLocked(token: String, timeZone: String) {
        val failure = submit(token, timeZone)
        // A refusal keeps the previously registered token and zone.
        if (failure != null) return refused(failure)
        registeredToken = token
        registeredZone = timeZone
        mark(PushStatus.Enabled)
        logger.info("push_registered")
    }

    /** Send this device's current choices for the token. Returns the refusal, or null once the server accepted them. */
    private suspend fun submit(token: String, timeZone: String): ApiError? {
        // Without a key nothing is sent, and the refusal is built locally.
        val key = when (val issued = issuer.current()) {
            is PushKeyOutcome.Available -> issued.key
            is PushKeyOutcome.Unavailable -> return refusal(KEY_UNAVAILABLE)
        }
        val registration = preferences.registration(token, timeZone, key.registration())
        if (registration == null) {
            logger.warning("push_token_invalid")
            return refusal(INVALID_REGISTRATION)
        }
        val rejected = post(registration)
        // Roll back the sources this server rejects, in order, and leave the preference untouched:
        // this is about what reaches this device, not what the user asked for.
        val failure = if (rejected == null) null else withoutNewerSources(rejected, registration)
        // The stale flag is cleared only after the server accepted some registration, narrowed or
        // not.
        if (failure == null) clearStale()
        return failure
    }

    /**
     * Retry with the narrower registrations [PushOpensFallback] offers, one step per source.
     * Returns the last refusal, or null once a registration is accepted.
     */
    private suspend fun withoutNewerSources(refusal: ApiError, registration: PushDeviceRegistration): ApiError? {
        var failure = refusal
        var current = registration
        // Bounded by the fallback list size, so narrowing always terminates with at most one extra
        // post per source.
        repeat(PushOpensFallback.NEWEST_FIRST.size) {
            // No narrower registration exists for this refusal, so it is returned as is.
            val step = PushOpensFallback.narrowed(failure, current) ?: return failure
            logger.warning(step.event, mapOf("reason" to failure.logReason))
            current = step.registration
            failure = post(current) ?: return null
        }
        return failure
    }

    /**
     * Returns null on success. Any other exception, except cancellation, becomes an ApiError
     * instead of propagating.
     */
    internal suspend fun post(registration: PushDeviceRegistration): ApiError? = try {
        client.sendRaw(
            Endpoint(
                method = HTTPMethod.Post,
                path = "/push/tokens",
                decoder = NoContent.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(PushDeviceRegistration.serializer(), registration).encodeToByteArray()),
            ),
        )
        null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiError.wrap(e)
    }

    private fun clearStale() {
        try {
            keys.clearStale()
        } catch (failure: PushKeyStoreFailure) {
            logger.warning("push_key_stale_clear_failed", mapOf("reason" to failure.reason))
        }
    }

    /**
     * Local refusals carry LOCAL_STATUS and FailureRetry.Never, since no HTTP response exists.
     */
    private fun refusal(code: String): ApiError = ApiError.Failure(
        ApiFailure(code, emptyMap(), FailureRetry.Never, LOCAL_STATUS),
    )

    private fun save(preferences: PushPreferences) {
        stored.save(preferences)
    }

    /** Convert a server refusal to a status the screen can explain, distinguishing an admin's switch from a one-off. */
    private fun refused(failure: ApiError) {
        // An admin switch is a settled state, so it is not logged as a failure.
        if (failure.code == PUSH_DISABLED) {
            mark(PushStatus.DisabledOnServer)
            return
        }
        logger.warning("push_register_failed", mapOf("reason" to failure.logReason))
        mark(PushStatus.Failed(failure.logReason))
    }

    private companion object {
        const val deviceKey = "lifeos.push.device"
        const val DEVICE_OFF = "off"
        const val DEVICE_ON = "on"
        const val PUSH_DISABLED = "push_disabled"
        const val INVALID_REGISTRATION = "invalid_push_registration"
        const val KEY_UNAVAILABLE = "push_key_unavailable"
        const val LOCAL_STATUS = 0L
    }
}
