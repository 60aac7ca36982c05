/*
 * Runs the Hermes links settings screen: it loads links through the port, runs one command at a
 * time, and publishes all of its results through a single state flow. Each command goes through
 * run, which refuses while another command runs or the feature is unsupported, and then through
 * execute. Execute checks the session context before and after the network call, and applies the
 * closure the action returns only if nothing changed in between. A generation counter, bumped by
 * clearSecrets, makes any result still in flight stale. Failures are reported, stored with an
 * uncertainty flag from isUncertainOutcome, and followed by a re-read of the list.
 */
package life.lifeos.feature.settings.hermes

import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.ExternalAgentCeiling
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.PutHermesLinkCeiling
import life.lifeos.core.contracts.PutHermesLinkPause
import life.lifeos.core.contracts.PutHermesLinkPeer
import life.lifeos.feature.settings.api.HermesLinksPort
import life.lifeos.feature.settings.support.SettingsReporter

/** Whether a failed request may still have taken effect, leaving its outcome uncertain. */
internal fun ApiError.isUncertainOutcome(): Boolean =
    when (this) {
        is ApiError.Failure -> failure.retry == FailureRetry.Uncertain
        is ApiError.Transport -> !isCancellation
        is ApiError.UnexpectedStatus, is ApiError.Decoding, ApiError.SessionChanged -> true
        is ApiError.RefreshRefused, ApiError.SignInRequired, ApiError.UpgradeRequired -> false
    }

class HermesModel(
    private val api: HermesLinksPort,
    private val environment: HermesEnvironment,
    private val reporter: SettingsReporter,
) {
    private val mutable = MutableStateFlow(HermesState())
    val state: StateFlow<HermesState> = mutable.asStateFlow()
    private val intent = HermesCreateIntent(environment.ledger)
    /**
     * Each load and command captures this at its start and drops its own results if it has moved
     * by the time they arrive.
     */
    private var generation = 0L
    /**
     * Set only by run, so overlapping commands are refused instead of interleaving.
     */
    private var running = false
    /**
     * The context whose links are on screen. Only a successful load sets it, and execute refuses
     * any command while the live context differs from it.
     */
    private var displayedContext: HermesSessionContext? = null
    val pendingName: String? get() = intent.name

    fun clearSecrets() {
        // Bumping the generation makes in-flight results stale.
        generation += 1L
        // Busy is cleared here too, because run skips its own busy reset once the generation has
        // moved.
        mutable.update { it.copy(busy = false, setup = null, peerToken = "", codeAlreadyIssued = false) }
    }

    fun forgetSession() {
        clearSecrets()
        intent.forget()
        displayedContext = null
        mutable.value = HermesState(loading = false)
    }

    fun peerToken(value: String) = mutable.update { it.copy(peerToken = value) }

    /**
     * The current check is repeated after every suspension, since the session or generation may
     * change while a call is suspended.
     */
    suspend fun load() {
        val expected = generation
        var owner: HermesSessionContext? = null
        try {
            val context = environment.context()
            owner = context
            if (!current(expected, context)) return
            if (!environment.enabled()) {
                if (current(expected, context)) mutable.update {
                    it.copy(loading = false, supported = false)
                }
                return
            }
            if (!current(expected, context)) return
            mutable.update { it.copy(loading = true) }
            val links = api.list()
            if (current(expected, context)) {
                displayedContext = context
                mutable.update { it.copy(loading = false, supported = true, links = links) }
            }
        } catch (failure: ApiError) {
            reporter.failed("hermes_links_load_failed", failure)
            val context = owner
            // If the context could not be read at all, owner stays null, and the state below
            // becomes unsupported with the failure shown.
            if (generation != expected) return
            if (context != null && !current(expected, context)) return
            mutable.update {
                it.copy(
                    loading = false,
                    supported = context != null && !disabled(failure),
                    failure = failure,
                )
            }
        }
    }

    suspend fun create(name: String): Boolean {
        // Execute has already returned false when displayedContext differs from the live context,
        // so checkNotNull meets a non-null value here.
        val done = run {
            val cleanName = name.trim()
            val context = checkNotNull(displayedContext)
            val input = intent.input(cleanName, context)
            // The semicolon ends the call, so the brace block that follows becomes the closure
            // this action returns and is not passed to create as a trailing lambda.
            val created = api.create(input);
            {
                intent.settle()
                accept(created.link)
                mutable.update {
                    it.copy(
                        setup = created.connectCode?.let {
                            HermesSetup.Code(created.link.id, it)
                        },
                        codeAlreadyIssued = created.connectCode == null,
                    )
                }
            }
        }
        // Only a definite ApiError.Failure spends the key. An uncertain or other failure keeps the
        // pending input, so a retry reuses the same clientRequestId.
        if (!done && state.value.failure is ApiError.Failure && !state.value.uncertain) intent.settle()
        return done
    }

    suspend fun code(id: String): Boolean = run {
        val code = api.code(id);
        { mutable.update { it.copy(setup = HermesSetup.Code(id, code), codeAlreadyIssued = false) } }
    }

    suspend fun token(id: String): Boolean {
        // The running check comes before clearSecrets, so a refused call cannot bump the
        // generation and invalidate the command that is running.
        if (running) return false
        clearSecrets()
        return run {
            val token = api.token(id);
            { mutable.update { it.copy(setup = HermesSetup.Token(id, token)) } }
        }
    }

    suspend fun peer(id: String, url: String): Boolean = run {
        // The token comes from state, and it is cleared only after the peer update succeeds.
        val input = PutHermesLinkPeer(state.value.peerToken, url.trim())
        val link = api.peer(id, input);
        { accept(link); mutable.update { it.copy(peerToken = "") } }
    }

    suspend fun removePeer(id: String): Boolean = run {
        val link = api.removePeer(id);
        { accept(link); clearedCleanup(id) }
    }

    suspend fun availability(id: String, enabled: Boolean): Boolean = run {
        val link = api.availability(id, enabled);
        { accept(link) }
    }

    suspend fun ceiling(id: String, ceiling: ExternalAgentCeiling, revision: Long): Boolean = run {
        val link = api.ceiling(id, PutHermesLinkCeiling(ceiling, revision));
        { accept(link) }
    }

    suspend fun resume(id: String): Boolean = run {
        // An outbound value of false resumes the link; pause below sends true.
        val link = api.pause(id, PutHermesLinkPause(outbound = false));
        { accept(link) }
    }

    suspend fun pause(id: String): Boolean = run {
        val link = api.pause(id, PutHermesLinkPause(outbound = true));
        { accept(link) }
    }

    suspend fun revoke(id: String): Boolean {
        if (running) return false
        clearSecrets()
        // The id is passed as cleanupId, so a failed revoke's re-read can mark the link as needing
        // cleanup.
        return run(id) {
            val link = api.revoke(id);
            {
                accept(link)
                clearedCleanup(id)
            }
        }
    }

    private suspend fun run(
        cleanupId: String? = null,
        action: suspend () -> () -> Unit,
    ): Boolean {
        // An early refusal returns false without touching busy or failure.
        if (running || !state.value.supported) return false
        running = true
        val expected = generation
        mutable.update { it.copy(busy = true, failure = null, uncertain = false) }
        return try {
            execute(expected, cleanupId, action)
        } finally {
            running = false
            // If the generation moved, clearSecrets has already reset busy, and the state may
            // belong to a newer session.
            if (generation == expected) mutable.update { it.copy(busy = false) }
        }
    }

    private suspend fun execute(
        expected: Long,
        cleanupId: String?,
        action: suspend () -> () -> Unit,
    ): Boolean {
        var owner: HermesSessionContext? = null
        try {
            val context = environment.context()
            owner = context
            // The live context must match the one on screen and still be current, or the command
            // never reaches the network.
            if (displayedContext != context || !current(expected, context)) {
                clearSecrets()
                return false
            }
            val apply = action()
            // This second check covers a session change while the request was in flight, in which
            // case the response is dropped.
            if (!current(expected, context)) {
                clearSecrets()
                return false
            }
            apply()
            return true
        } catch (cancelled: CancellationException) {
            // Secrets are cleared before rethrowing, so a cancelled code or token request leaves
            // none on screen.
            clearSecrets()
            throw cancelled
        } catch (failure: ApiError) {
            reporter.failed("hermes_link_command_failed", failure)
            if (generation != expected) return false
            if (owner != null && !current(expected, owner)) return false
            mutable.update {
                it.copy(
                    supported = !disabled(failure),
                    failure = failure,
                    uncertain = owner != null && failure.isUncertainOutcome(),
                    setup = null,
                    peerToken = "",
                )
            }
            // A disabled feature gets no re-read, and neither does a failure to read the context.
            if (owner != null && !disabled(failure)) reread(expected, owner, cleanupId)
            return false
        }
    }

    private suspend fun reread(expected: Long, context: HermesSessionContext, cleanupId: String?) {
        try {
            val links = api.list()
            if (current(expected, context)) mutable.update {
                // For example, a revoke of "a" times out, and the re-read shows "a" with state
                // "revoked". Then "a" joins cleanupPending until a later revoke or removePeer of
                // "a" succeeds.
                val pending = if (cleanupId != null && links.any {
                        link -> link.id == cleanupId && link.state.raw == "revoked"
                    }) {
                    it.cleanupPending + cleanupId
                } else {
                    it.cleanupPending
                }
                it.copy(links = links, cleanupPending = pending)
            }
        } catch (failure: ApiError) {
            reporter.failed("hermes_links_reconcile_failed", failure)
        }
    }

    /**
     * This returns false when the generation moved or the freshly read context differs. A failure
     * to read the context also clears secrets and records the failure.
     */
    private suspend fun current(expected: Long, context: HermesSessionContext): Boolean {
        if (generation != expected) return false
        val observed = try {
            environment.context()
        } catch (failure: ApiError) {
            reporter.failed("hermes_link_context_unavailable", failure)
            if (generation == expected) {
                clearSecrets()
                mutable.update { it.copy(failure = failure) }
            }
            return false
        }
        return generation == expected && observed == context
    }

    /**
     * Either the server's disabled code or a bare 404 counts as the feature being off.
     */
    private fun disabled(failure: ApiError): Boolean =
        failure.code == "hermes_links_disabled" ||
            failure == ApiError.UnexpectedStatus(404)

    /**
     * The returned link replaces any link with the same id and moves to the end of the list.
     */
    private fun accept(link: HermesLink) = mutable.update {
        it.copy(links = it.links.filterNot { old -> old.id == link.id } + link)
    }

    private fun clearedCleanup(id: String) = mutable.update {
        it.copy(cleanupPending = it.cleanupPending - id)
    }
}
