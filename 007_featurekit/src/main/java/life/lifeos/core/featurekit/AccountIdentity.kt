package life.lifeos.core.featurekit

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.observability.Logger

/**
 * Single source of truth for the signed-in user's own identity, shared across features.
 *
 * Fetches the messenger profile (handle) and the account identity (e-mail) once and serves both
 * to every consumer.
 *
 * Loads are single-flight: once a load is in progress every caller actually waits for it, not just
 * the first one.
 */
class AccountIdentity(
    private val client: ApiClient,
    private val logger: Logger,
) {
    private val mutableProfile = MutableStateFlow<MessengerProfile?>(null)
    val profile: StateFlow<MessengerProfile?> = mutableProfile.asStateFlow()

    private val mutableIdentity = MutableStateFlow<SelfAccountIdentity?>(null)
    val identity: StateFlow<SelfAccountIdentity?> = mutableIdentity.asStateFlow()

    /**
     * Why the *profile* is missing after a failed fetch. Set only while no profile has been loaded,
     * and reset to null the moment a value arrives.
     */
    private val mutableProfileError = MutableStateFlow<ApiError?>(null)
    val profileError: StateFlow<ApiError?> = mutableProfileError.asStateFlow()

    /** Guards the in-flight reference AND the generation counter — see [reset]. */
    private val lock = Mutex()
    /**
     * Null means no load is running, or reset has detached the one that was running.
     */
    private var inFlight: Deferred<Unit>? = null

    /**
     * The user these stores are loaded for. [reset] bumps it, and a load that started in the previous
     * generation refuses to write its result back — because even with [inFlight] cleared, the old
     * load's requests are already on the wire under the old session. Without this, a late response
     * from user A could repopulate the store that was just cleared for user B.
     */
    private var generation = 0

    /** Best label for the signed-in account — handle takes precedence over e-mail. */
    val handleOrEmail: String?
        get() = profile.value?.handle?.takeIf { it.isNotEmpty() }?.let { "@$it" }
            ?: identity.value?.email

    /**
     * Load — or join the load already in progress.
     *
     * The work runs in a scope built from the caller's context without its [Job], so it is not a child
     * of the caller: a cancelled caller must not abort a load that every other consumer is waiting on.
     * The cost is that [reset] cannot abort it either; [generation] is what actually protects the
     * stores from a stale write.
     */
    suspend fun refresh() {
        // Only the Job is removed; the dispatcher and any other elements of the caller's context
        // still apply to the load.
        val scope = CoroutineScope(currentCoroutineContext().minusKey(Job))
        // The check and the start happen under one lock hold, so two callers arriving together
        // cannot both start a load; the second one receives the same deferred.
        val task = lock.withLock { inFlight ?: startLoad(scope).also { inFlight = it } }
        // Request failures are captured as Results, so this normally returns even when both
        // fetches failed; failures show up through profileError and the log.
        task.await()
    }

    /**
     * Starts the load in [scope], detached from the caller's job.
     * [generation] is what keeps a load from outliving its user.
     */
    private fun startLoad(scope: CoroutineScope): Deferred<Unit> {
        // Only called from inside the lock in refresh, so this read cannot interleave with the
        // increment in reset.
        val started = generation
        return scope.async { loadAndRelease(started) }
    }

    private suspend fun loadAndRelease(started: Int) {
        // The in-flight handle must be cleared whether the load succeeds, throws, or is cancelled —
        // and cleared only if it is still ours, which is what the generation check is for. Leaving the
        // handle set would latch every later caller onto a deferred that has already completed, so
        // they would never trigger a new load.
        // `NonCancellable` because the load itself may already have been cancelled; the reset
        // happens regardless.
        try {
            load(started)
        } finally {
            withContext(NonCancellable) {
                lock.withLock {
                    // After a reset, inFlight may already hold a load for the new user, and a
                    // stale load must not clear it.
                    if (generation == started) inFlight = null
                }
            }
        }
    }

    private suspend fun load(started: Int) {
        // Separate endpoints, fetched concurrently, each wrapped in its own Result so that a single
        // failure does not drop the value that has already succeeded.
        val (profile, identity) = coroutineScope {
            val profileRequest = async {
                fetch {
                    client.send(
                        Endpoint(HTTPMethod.Get, "/profile", MessengerProfile.serializer(), emptyList()),
                    )
                }
            }
            val identityRequest = async {
                fetch {
                    client.send(
                        Endpoint(
                            HTTPMethod.Get,
                            "/account/identity",
                            SelfAccountIdentity.serializer(),
                            emptyList(),
                        ),
                    )
                }
            }
            // Both requests are awaited before anything is written, so profile and identity are
            // committed together under one generation check.
            profileRequest.await() to identityRequest.await()
        }
        // Validate BEFORE writing. The generation was read before these requests went out, so a
        // reset() during the fetch window has already made them stale. Re-checking under the lock is
        // what actually makes the generation mean something.
        lock.withLock {
            // Returning here still releases the lock, because withLock unlocks in a finally block;
            // the stale results are dropped without touching any store.
            if (started != generation) return
            accept(profile, identity)
        }
    }

    private fun accept(
        profile: Result<MessengerProfile>,
        identity: Result<SelfAccountIdentity>,
    ) {
        // Each source is committed independently, so a failure touches only its own source.
        profile.onSuccess {
            mutableProfile.value = it
            mutableProfileError.value = null
        }.onFailure {
            val error = ApiError.wrap(it)
            logger.warning(
                "account_identity_refresh_failed",
                mapOf("resource" to "profile", "reason" to error.logReason),
            )
            // Only surface the reason when there is nothing else to show. A refresh that fails on top
            // of a good value keeps showing that value instead of an error.
            if (mutableProfile.value == null) mutableProfileError.value = error
        }
        // A failed identity fetch leaves the previous identity in place, because nothing is
        // cleared on failure.
        identity.onSuccess {
            mutableIdentity.value = it
        }.onFailure {
            // Identity failures are only logged; no error is surfaced for them.
            logger.warning(
                "account_identity_refresh_failed",
                mapOf("resource" to "identity", "reason" to ApiError.wrap(it).logReason),
            )
        }
    }

    /**
     * Awaits a request into a [Result].
     *
     * Deliberately does NOT use [runCatching]: that helper catches `Throwable`, which swallows
     * cancellation. Re-throwing [CancellationException] keeps structured concurrency intact — a
     * cancelled scope must abort, not be reported as a failed request.
     */
    private suspend fun <Value> fetch(request: suspend () -> Value): Result<Value> = try {
        Result.success(request())
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (failure: Exception) {
        // Only Exception becomes a Result; an Error escapes, cancels the sibling request through
        // coroutineScope, fails the shared deferred, and is rethrown from every caller's await.
        Result.failure(failure)
    }

    /**
     * Forget everything this store knows. Call on sign-out.
     *
     * [generation] is bumped here rather than read here. A load can be at any point between "request
     * sent" and "response written", and every one of those is already running under the session that
     * is now gone. Bumping makes each of them look stale when they land: they fail the generation
     * check in [load], write nothing, and leave [inFlight] alone.
     */
    suspend fun reset() {
        lock.withLock {
            // Only equality is compared, so wrapping past Int.MAX_VALUE still gives a different
            // value from the one an older load captured.
            generation++
            inFlight = null
        }
        // The stores are cleared after the lock is released; a load from the old generation can no
        // longer write, because its check at the lock now fails.
        mutableProfile.value = null
        mutableIdentity.value = null
        mutableProfileError.value = null
    }
}
