package life.lifeos.core.session

import java.time.Instant
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import life.lifeos.core.network.AccessTokenProvider
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger

/**
 * Custodian of the session: the credential, the access token and the lifecycle phase.
 * Refresh is single-flight and generation-guarded; an issued session's server time
 * calibrates the [ServerClock].
 */
class SessionStore internal constructor(
    private val api: AuthApi,
    store: SecureStore,
    private val logger: Logger,
    private val runtime: SessionRuntime,
    freshConnections: () -> Unit = {},
) : AccessTokenProvider, SessionProvider {

    private val vault = VaultGuard(SessionVault(store, api.contour.host), logger)

    /** Server time, calibrated from issued sessions. */
    private val clock = ServerClock(runtime.now, logger)

    /** Performs the credential rotation against the API. */
    private val exchange = RefreshExchange(api, logger, runtime.now, freshConnections)
    private val lock = Mutex()
    private val phase = MutableStateFlow<SessionPhase>(SessionPhase.Restoring)

    /** Single-flight holder of the running refresh. */
    private val refresh = RefreshFlight(runtime.io)

    /** Bumped whenever the session context changes; refreshes from an older generation are discarded. */
    private val generation = MutableStateFlow(0L)

    // Volatile because viewerTenantId and signedOutState read these fields without the lock.
    @Volatile private var token: AccessToken? = null
    @Volatile private var signedOut: SignedOutState = SignedOutState.NotSignedOut

    /** Builds the runtime from a clock alone. */
    constructor(
        api: AuthApi,
        store: SecureStore,
        logger: Logger,
        now: () -> Instant = Instant::now,
        freshConnections: () -> Unit = {},
    ) : this(api, store, logger, SessionRuntime(now), freshConnections)

    /** The current session context generation. */
    override val contextGeneration: Long get() = generation.value

    /** The session context generation as a stream. */
    val contextChanges: StateFlow<Long> get() = generation.asStateFlow()

    override suspend fun currentPhase(): SessionPhase = phase.value

    /**
     * The tenant carried by the in-memory access token; while signed in without one, the tenant
     * of a validated access token. Null when signed out.
     */
    override suspend fun viewerTenantId(): String? =
        token?.tenantId ?: if (phase.value !is SessionPhase.SignedIn) null else validAccess().tenantId

    override fun phases(): StateFlow<SessionPhase> = phase.asStateFlow()

    /** Persistence state of the stored credential. */
    val credentialPersistence: StateFlow<CredentialPersistence> get() = vault.state

    /** Whether a signed-out phase was confirmed or could not be verified. */
    fun signedOutState(): SignedOutState = signedOut

    /**
     * Decides the entry phase from the vault without the network; a credential that needs
     * rotation is refreshed.
     */
    suspend fun restore() {
        restore(onlyUnverified = false)
    }

    /**
     * Repeats a restoration whose signed-out result could not be verified. True when the
     * restoration ran and ended confirmed signed out.
     */
    suspend fun retryUnverifiedRestore(): Boolean = restore(onlyUnverified = true) &&
        signedOut == SignedOutState.Confirmed

    private suspend fun restore(onlyUnverified: Boolean): Boolean {
        var observedGeneration = 0L
        val flight = lock.withLock {
            // A retry runs only while the last signed-out result is unverified. Otherwise it
            // changes nothing and reports false.
            if (onlyUnverified && signedOut != SignedOutState.Unverified) return false
            // A retry keeps the running refresh and the generation. A full restore cancels the
            // refresh and bumps the generation, so results from older refreshes are discarded.
            if (onlyUnverified) logger.info("session_restore_retried") else restart()
            // Captured under the lock, so a failure below is published only if no adopt, sign-out
            // or restore changed the context in the meantime.
            observedGeneration = generation.value
            token = null
            restoring()
        } ?: return true
        try {
            refresh.await(flight)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            val e = ApiError.wrap(cause)
            logger.warning("session_restore_refresh_failed", mapOf("reason" to e.logReason))
            lock.withLock {
                // SignInRequired is excluded because the rejection path has already published a
                // confirmed SignedOut through forget.
                if (generation.value == observedGeneration && e != ApiError.SignInRequired) {
                    // A rejection has already signed out; other failures leave the outcome unverified.
                    publish(SessionPhase.SignedOut, unverified = true)
                }
            }
        }
        return true
    }

    private fun restart() {
        refresh.cancel()
        generation.value += 1L
    }

    private suspend fun restoring(): Deferred<AccessToken>? = when (val found = withContext(runtime.io) { vault.restoration() }) {
        Restoration.Absent -> {
            publish(SessionPhase.SignedOut)
            null
        }
        is Restoration.Known -> {
            publish(SessionPhase.SignedIn(found.user))
            null
        }
        Restoration.Unreadable -> {
            publish(SessionPhase.SignedOut, unverified = true)
            null
        }
        Restoration.ThroughRefresh -> refreshFlight()
    }

    /** Adopts the session delivered by a sign-in and starts a new context generation. */
    suspend fun adopt(issued: IssuedSession) {
        lock.withLock {
            withContext(runtime.io) { vault.save(issued) }
            generation.value += 1L
            // The generation bump means a refresh started earlier fails requireGeneration before
            // it can overwrite the adopted session.
            refresh.detach()
            clock.calibrate(issued.serverTime)
            token = AccessToken(issued.session.accessToken)
            publish(SessionPhase.SignedIn(issued.session.user))
            logger.info("session_signed_in")
        }
    }

    override suspend fun validAccessToken(): String = validAccess().value

    /**
     * Returns the current access token if still fresh, otherwise awaits the shared
     * single-flight refresh.
     */
    suspend fun validAccess(): AccessToken {
        val flight = lock.withLock {
            if (phase.value !is SessionPhase.SignedIn) throw ApiError.SignInRequired
            // This return leaves validAccess from inside the inline withLock, and the lock is
            // released on the way out.
            token?.takeUnless { it.needsRefresh(clock.now()) }?.let { return it }
            refreshFlight()
        }
        // Awaited outside the lock. The refresh itself takes the non-reentrant Mutex in rotate, so
        // awaiting while holding the lock would deadlock.
        return refresh.await(flight)
    }

    override suspend fun renewAfterRejection(rejected: String): String {
        val flight = lock.withLock {
            if (phase.value !is SessionPhase.SignedIn) throw ApiError.SignInRequired
            // A concurrent caller may already have renewed; return its token to avoid a refresh storm.
            token?.takeUnless { it.value == rejected || it.needsRefresh(clock.now()) }?.let { return it.value }
            // Cleared so later callers of validAccess join this refresh instead of reusing the
            // rejected token.
            token = null
            refreshFlight()
        }
        return refresh.await(flight).value
    }

    /** Reacts to a server-side revocation by dropping the access token and refreshing it. */
    suspend fun handleServerRevocation() {
        logger.warning("session_revoked_by_server")
        val flight = lock.withLock {
            if (phase.value !is SessionPhase.SignedIn) return
            token = null
            refreshFlight()
        }
        try {
            refresh.await(flight)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            // Failures are only logged; a rejected rotation has already signed out.
            logger.warning("session_revocation_refresh_failed", mapOf("reason" to reasonOf(cause)))
        }
    }

    /**
     * Ends the session: erases the stored credential locally, then revokes it at the server
     * on a best-effort basis.
     */
    suspend fun signOut() {
        val credential = lock.withLock {
            // Bumped first, so a rotation that finishes after this point is discarded instead of
            // re-saving a credential.
            generation.value += 1L
            refresh.cancel()
            // The credential is read before the vault is cleared so it can still be revoked. The
            // revocation call runs outside the lock.
            val current = withContext(runtime.io) { vault.credentialOrNull().also { vault.clear() } }
            token = null
            publish(SessionPhase.SignedOut)
            current
        } ?: return
        revoke(credential)
    }

    /** Joins the running refresh or starts one bound to the current generation. */
    private fun refreshFlight(): Deferred<AccessToken> {
        // The flight is bound to the generation at its start. Callers that join an existing flight
        // share that flight's generation.
        val expected = generation.value
        return refresh.join { performRefresh(expected) }
    }

    /** One refresh attempt; failures other than cancellation are translated by [RefreshFailure.of]. */
    private suspend fun performRefresh(expected: Long): AccessToken = try {
        rotate(expected)
    } catch (cause: CancellationException) {
        throw cause
    } catch (cause: Exception) {
        throw RefreshFailure.of(cause, logger)
    }

    // The lock is held only while the credential is read, not around the exchange.
    private suspend fun rotate(expected: Long): AccessToken = when (val answer = exchange.run { lock.withLock { storedCredential(expected) } }) {
        is RefreshAnswer.Issued -> lock.withLock {
            // Checked again after the exchange, because a sign-out or adopt may have happened
            // while it ran.
            requireGeneration(expected)
            accept(answer.issued)
        }
        is RefreshAnswer.Rejected -> lock.withLock {
            requireGeneration(expected)
            forget("session_refresh_rejected", answer.failure.code)
            throw ApiError.SignInRequired
        }
        is RefreshAnswer.Unrecoverable -> {
            // The stale credential is dropped locally first, then revoked at the server.
            lock.withLock {
                requireGeneration(expected)
                forget("session_refresh_stale_unrecoverable", "refresh_stale")
            }
            revoke(answer.credential)
            throw ApiError.SignInRequired
        }
    }

    // Checked before reading the vault. A missing credential ends in a confirmed SignedOut.
    private fun storedCredential(expected: Long): String = requireGeneration(expected).run {
        vault.credential() ?: run {
            publish(SessionPhase.SignedOut)
            throw ApiError.SignInRequired
        }
    }

    // Called only while the lock is held.
    private fun accept(issued: IssuedSession): AccessToken {
        vault.keep(issued)
        clock.calibrate(issued.serverTime)
        return AccessToken(issued.session.accessToken).also {
            token = it
            publish(SessionPhase.SignedIn(issued.session.user))
        }
    }

    private fun forget(
        event: String,
        code: String,
    ) {
        logger.warning(event, mapOf("code" to code))
        vault.clear()
        token = null
        publish(SessionPhase.SignedOut)
    }

    private suspend fun revoke(credential: String) {
        // Revocation is best effort; a failure is only logged.
        try {
            api.logout(credential)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            logger.warning("session_logout_unconfirmed", mapOf("reason" to ApiError.wrap(cause).toString()))
        }
    }

    private fun publish(next: SessionPhase, unverified: Boolean = false) {
        // Set before the phase is published, so a collector woken by the new phase reads the
        // matching signed-out state.
        signedOut = when {
            next != SessionPhase.SignedOut -> SignedOutState.NotSignedOut
            unverified -> SignedOutState.Unverified
            else -> SignedOutState.Confirmed
        }
        phase.value = next
    }

    private fun requireGeneration(expected: Long) {
        if (generation.value != expected) {
            logger.info("session_refresh_discarded")
            // A stale refresh fails as a cancelled transport error. Restore and
            // handleServerRevocation treat it as an ordinary failure, and the generation check
            // keeps restore from publishing.
            throw ApiError.Transport(TransportFailure.Cancelled)
        }
    }

    private fun reasonOf(error: Exception): String =
        (error as? ApiError)?.logReason ?: error::class.simpleName ?: "unknown"
}
