package life.lifeos.feature.organizations.administrators

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.contracts.PlatformAdministrator
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.Attempt
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.attempt
import life.lifeos.feature.organizations.support.reloading
import life.lifeos.feature.organizations.support.value

/**
 * Everything the platform-administrators surface reads or does: who is in the team, who the
 * visitor is, the pending confirmations, and the two intents (grant, revoke).
 */
class AdministratorsModel(private val environment: OrganizationsEnvironment) {
    private val mutableState = MutableStateFlow(State())

    /** The current state of the administrators surface. */
    val state: StateFlow<State> = mutableState.asStateFlow()
    private val reporter = environment.reporter

    /**
     * When phase holds no list, takenIds is an empty set, so no one is excluded from the grant
     * picker.
     */
    data class State(
        val phase: LoadPhase<List<PlatformAdministrator>> = LoadPhase.Loading,
        /** The signed-in user id; null until [load] has read it. */
        val selfId: String? = null,
        /** True while a grant or revocation is in flight. */
        val busy: Boolean = false,
        val failure: String? = null,
        /** Completed grants plus completed revocations. */
        val completed: Int = 0,
        /** The administrator awaiting a revocation confirmation; null when no dialog is showing. */
        val revocation: PlatformAdministrator? = null,
        val granting: Boolean = false,
    ) {
        /** Ids that must stay out of the grant list: the current administrators. */
        val takenIds: Set<String>
            get() = (phase.value.orEmpty().mapTo(HashSet()) { it.userId })
    }

    /** Opens (or dismisses) the revocation confirmation. */
    fun askRevocation(administrator: PlatformAdministrator?) {
        mutableState.update { it.copy(revocation = administrator) }
    }

    /** Opens (or dismisses) the grant person picker. */
    fun showGranting(granting: Boolean) {
        mutableState.update { it.copy(granting = granting) }
    }

    /** Notes the visitor, then loads the platform-administrator list. */
    suspend fun load() {
        val selfId = environment.currentUserId()
        // selfId is stored before the list is fetched, so it is set even when the list fails to
        // load.
        mutableState.update { it.copy(selfId = selfId) }
        reloading(::updatePhase, { reporter.failed("platform_administrators_failed", it) }) {
            environment.platform.administrators()
        }
    }

    /** Revokes an administrator from the platform team, after confirmation. */
    suspend fun revoke(administrator: PlatformAdministrator) {
        // The confirmation closes before the request starts. It stays closed even if change turns
        // the call away as busy or it fails.
        mutableState.update { it.copy(revocation = null) }
        change(administrator.userId, granted = false)
    }

    /**
     * Grants platform-administrator authority to a user. Returns a failure message to show, or
     * null on success.
     */
    suspend fun grant(person: OrganizationPerson): String? = change(person.userId, granted = true)

    /** Searches the platform-people directory for the grant picker. */
    suspend fun search(query: String): List<OrganizationPerson> = when (val outcome = attempt { environment.platform.people(query) }) {
        is Attempt.Done -> outcome.value
        is Attempt.Refused -> throw reporter.failed("platform_people_failed", outcome.failure)
    }

    /**
     * Grants or revokes platform-administrator authority, replacing the list with the server's
     * answer. Returns the failure message to show, or null on success.
     */
    private suspend fun change(userId: String, granted: Boolean): String? {
        // A second grant or revocation while one is in flight is turned away with the generic
        // unknown-error text. It leaves the state alone and never reaches the server.
        if (mutableState.value.busy) return reporter.text(StringKeys.errorUnknown)
        // A stale failure from an earlier attempt is cleared before the new one starts.
        mutableState.update { it.copy(busy = true, failure = null) }
        return try {
            when (val outcome = attempt { environment.platform.setAdministrator(userId, granted) }) {
                is Attempt.Done -> {
                    // The list is replaced wholesale by the server's answer, not patched locally.
                    // completed counts grants and revocations alike, so two grants and one
                    // revocation give 3.
                    mutableState.update { it.copy(phase = LoadPhase.Loaded(outcome.value), completed = it.completed + 1) }
                    reporter.done(
                        if (granted) "platform_administrator_granted" else "platform_administrator_revoked",
                        mapOf("userId" to userId),
                    )
                    null
                }
                is Attempt.Refused -> refused(outcome.failure, userId)
            }
        } finally {
            // Runs even when the request throws or the coroutine is cancelled, so busy cannot stay
            // stuck at true.
            mutableState.update { it.copy(busy = false) }
        }
    }

    /**
     * The failure is logged with the user id, and its message is always returned, including for a
     * cancellation.
     */
    private fun refused(failure: ApiError, userId: String): String {
        reporter.failed("platform_administrator_change_failed", failure, mapOf("userId" to userId))
        val message = reporter.message(failure)
        // A cancellation still returns its message to the caller, but is not kept as the visible failure.
        mutableState.update { it.copy(failure = if (failure.isCancellation) null else message) }
        return message
    }

    /** Replaces the phase with the result of [transform]. */
    private fun updatePhase(transform: (LoadPhase<List<PlatformAdministrator>>) -> LoadPhase<List<PlatformAdministrator>>) {
        mutableState.update { it.copy(phase = transform(it.phase)) }
    }
}
